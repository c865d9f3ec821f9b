/*
 * Shows a toast only when CommonUtil reports the app is in the foreground and the caller is on the
 * main thread; otherwise the call does nothing. The String overload shows a short toast, and the
 * two resource-id overloads show a short or a long one.
 */
package com.brameria.smartaircondition.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil
{
    public static void showToast(Context ctx,
                                 String info)
    {
        // 如果在主线程 并且处于前台
        if (!CommonUtil.isBackground(ctx) && CommonUtil.isMainThread())
        {
            Toast mToast = Toast.makeText(ctx, info, Toast.LENGTH_SHORT);
            // Only the String overload centers its toast; the resource-id overloads keep the
            // platform's default position.
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
    }

    public static void showToast(Context ctx, int resId)
    {
        if (!CommonUtil.isBackground(ctx) && CommonUtil.isMainThread())
        {
            Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastLong(Context ctx, int resId)
    {
        if (!CommonUtil.isBackground(ctx) && CommonUtil.isMainThread())
        {
            Toast.makeText(ctx, resId, Toast.LENGTH_LONG).show();
        }
    }
}
