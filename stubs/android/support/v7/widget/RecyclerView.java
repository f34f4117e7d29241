// Stand-in for the support library's RecyclerView: lays out the holders of its adapter as a vertical list.
package android.support.v7.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    private LinearLayoutManager layout;
    private cb adapter;
    private OnScrollListener scrollListener;
    private int scrollState = SCROLL_STATE_IDLE;
    private final List<cx> attached = new ArrayList<>();
    private final List<cx> scrap = new ArrayList<>();
    private float lastY;
    private boolean dirty = true;

    public RecyclerView(Context context) {
        super(context);
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        this.layout = layout;
        layout.view = this;
        dataChanged();
    }

    public void setAdapter(cb adapter) {
        if (this.adapter != null) this.adapter.a.views.remove(this);
        this.adapter = adapter;
        scrap.clear();
        if (adapter != null) adapter.a.views.add(this);
        dataChanged();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /** Scroll-state hook, called on every change of the scroll state. */
    public void a(int state) {
    }

    private void setScrollState(int state) {
        if (state == scrollState) return;
        scrollState = state;
        a(state);
        if (scrollListener != null) scrollListener.onScrollStateChanged(this, state);
    }

    void dataChanged() {
        dirty = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = MeasureSpec.getSize(heightSpec);
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) {
            height = 0;
            for (int i = 0; i < getChildCount(); i++) height += getChildAt(i).getMeasuredHeight();
        }
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed || dirty) fill();
        dirty = false;
    }

    /** Binds holders from the first position on until the height is filled, and places them one below the other. */
    private void fill() {
        scrap.addAll(attached);
        attached.clear();
        removeAllViewsInLayout();
        if (adapter == null || layout == null) return;
        int count = adapter.a();
        if (layout.d >= 0) {
            layout.first = layout.d;
            layout.d = -1;
        }
        layout.first = Math.max(0, Math.min(layout.first, count - 1));
        int width = getWidth(), y = 0;
        for (int pos = layout.first; pos < count && y < getHeight(); pos++) {
            cx holder = obtain(pos);
            View v = holder.itemView;
            LayoutParams lp = v.getLayoutParams();
            addViewInLayout(v, -1, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true);
            v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            v.layout(0, y, width, y + v.getMeasuredHeight());
            y += v.getMeasuredHeight();
        }
    }

    private cx obtain(int pos) {
        int type = adapter.a(pos);
        cx holder = null;
        for (int i = 0; i < scrap.size() && holder == null; i++) {
            if (scrap.get(i).viewType == type) holder = scrap.remove(i);
        }
        if (holder == null) {
            holder = adapter.a(this);
            holder.viewType = type;
        }
        adapter.a(holder, pos);
        attached.add(holder);
        return holder;
    }

    /** A vertical drag over the rows is taken from them and scrolls the list. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) lastY = event.getY();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - lastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /** Dragging moves the list by whole rows. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setScrollState(SCROLL_STATE_DRAGGING);
                View top = getChildCount() > 0 ? getChildAt(0) : null;
                float dy = lastY - event.getY();
                if (top != null && top.getHeight() > 0 && Math.abs(dy) >= top.getHeight()) {
                    boolean down = dy > 0;
                    if (down ? layout.first + getChildCount() < adapter.a() : layout.first > 0) layout.first += down ? 1 : -1;
                    lastY = event.getY();
                    dataChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
