/*
 * Feeds a list view one text row per device type, showing only the type's name. The list arrives
 * through setDatalist, which replaces the reference without notifying the view, and getCount
 * treats a missing list as empty. Row views are reused through a ViewHolder kept in each view's
 * tag.
 */
package com.brameria.smartaircondition.mainb_find.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.mainc_communicationlist.been.DeviceTypeBeen;

import java.util.List;

public class DeviceTypeAdapter extends BaseAdapter {
    private Context mcontext;
    private List<DeviceTypeBeen> datalist;

    public List<DeviceTypeBeen> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<DeviceTypeBeen> datalist) {
        this.datalist = datalist;
    }

    public DeviceTypeAdapter(Context context) {
        mcontext=context;
    }


    @Override
    public int getCount() {
        // Null means no data yet, so the list view asks for zero rows.
        return datalist == null ? 0 : datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return  datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and change meaning whenever a new list is set.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A row is built only when the list view has no recycled view to offer; the holder then
        // saves later lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.devicetype_item, null);
            holder.devicetype_item_name= (TextView) convertView.findViewById(R.id.devicetype_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is set on every call so that a reused row drops the name of its earlier position.
        if (datalist != null) {
            DeviceTypeBeen bb =datalist.get(position);
            String name=bb.getDevicetypename();
            holder.devicetype_item_name.setText(name);

        }
        return convertView;
    }

    class ViewHolder {
       TextView devicetype_item_name;
    }

}
