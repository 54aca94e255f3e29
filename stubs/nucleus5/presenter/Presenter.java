/*
 * Stand-in for the nucleus5 library (no registry serves it): only the types this app uses.
 */
package nucleus5.presenter;

import android.os.Bundle;
import androidx.annotation.Nullable;

/**
 * A presenter outlives its view's layout: it is created once, takes the view while the view is
 * resumed, drops it on pause and is destroyed with the view.
 */
public class Presenter<View> {
    @Nullable private View view;

    public final void create(@Nullable Bundle savedState) {
        onCreate(savedState);
    }

    public final void destroy() {
        onDestroy();
    }

    public final void takeView(View view) {
        this.view = view;
        onTakeView(view);
    }

    public final void dropView() {
        onDropView();
        this.view = null;
    }

    @Nullable
    public final View getView() {
        return view;
    }

    protected void onCreate(@Nullable Bundle savedState) {
    }

    protected void onDestroy() {
    }

    protected void onTakeView(View view) {
    }

    protected void onDropView() {
    }
}
