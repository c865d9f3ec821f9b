/*
 * Fills a list view with one text row per infrared-type entry, showing each entry's name. The
 * owner hands over the list through setDatalist, which only swaps the reference and does not
 * notify the list view. Row views are reused: a ViewHolder kept in each view's tag holds the row's
 * text view.
 */
package com.brameria.smartaircondition.mainb_find.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.mainc_communicationlist.been.AddDeviceinfraTypeBeen;

import java.util.List;

public class AddDeviceInfoTypeAdapter extends BaseAdapter {
    private Context mcontext;
    private List<AddDeviceinfraTypeBeen> datalist;

    public AddDeviceInfoTypeAdapter(Context context) {
        mcontext=context;
    }


    public List<AddDeviceinfraTypeBeen> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<AddDeviceinfraTypeBeen> datalist) {
        this.datalist = datalist;
    }


    @Override
    public int getCount() {
        // A list that was never set counts as empty, so the list view asks for no rows before
        // setDatalist has run.
        return datalist == null ? 0 : datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return  datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the current list, not a
        // particular entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when the list view has none to recycle, so findViewById runs once
        // per row view and not once per bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.deviceinfratype_item, null);
            holder.deviceinfratype_item_name= (TextView) convertView.findViewById(R.id.deviceinfratype_item_name);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder that was stored as its tag when it was first
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        // The name is written on every bind, because a recycled row still shows the text of the
        // position it showed before.
        if (datalist != null) {
            AddDeviceinfraTypeBeen bb =datalist.get(position);
            String name=bb.getInfratype_name();
            holder.deviceinfratype_item_name.setText(name);

        }
        return convertView;
    }

    class ViewHolder {
       TextView deviceinfratype_item_name;
    }



}
