package callback;

import android.view.View;

/**
 * Click listener of the bindings (what the data-binding compiler generates as
 * generated.callback.OnClickListener): hands each click to the binding with the source id.
 */
public final class ViewClickListener implements View.OnClickListener {
    /**
     * There is one listener per clickable view. The source id tells the binding which view was
     * clicked.
     */
    private final ClickHandler handler;
    private final int sourceId;

    public ViewClickListener(ClickHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed along, so one handler can serve every view of the binding.
        handler.onClick(sourceId, view);
    }

    public interface ClickHandler {
        void onClick(int sourceId, View view);
    }
}
