// Stand-in for com.zyyoona7's EasyPopup (not served by any registry): a PopupWindow built from a layout.
// With setBackgroundDimEnable(true) the screen behind is dimmed by dimValue while it shows (dimAmount with
// FLAG_DIM_BEHIND on the popup's own window, which goes away with it).
package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class EasyPopup {
    private final PopupWindow popupWindow = new PopupWindow();
    private boolean dimEnable;
    private float dimValue = 0.7f;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    /** The popup takes the size its layout's root asks for. */
    public EasyPopup setContentView(Context context, int layoutId) {
        View content = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
        popupWindow.setContentView(content);
        popupWindow.setWidth(content.getLayoutParams().width);
        popupWindow.setHeight(content.getLayoutParams().height);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    /** Whether the popup takes focus (back key) and closes on a touch outside. */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        popupWindow.setFocusable(enable);
        popupWindow.setOutsideTouchable(enable);
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        dimEnable = enable;
        return this;
    }

    public EasyPopup setDimValue(float dimValue) {
        this.dimValue = dimValue;
        return this;
    }

    /** Ends the chain of settings (they take effect as they are made). */
    public EasyPopup apply() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) popupWindow.getContentView().findViewById(id);
    }

    public EasyPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
        return this;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        View root = popupWindow.getContentView().getRootView();
        if (dimEnable && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = dimValue;
            WindowManager wm = (WindowManager) root.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(root, lp);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
