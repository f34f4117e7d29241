package com.bridelin.zenlaro.client.form.events;

import static org.junit.Assert.assertEquals;

import com.bridelin.zenlaro.client.cache.state.SessionState;
import com.bridelin.zenlaro.client.callbacks.ActionListener;
import com.bridelin.zenlaro.client.callbacks.BaseListener;
import com.bridelin.zenlaro.client.callbacks.StateListener;
import com.bridelin.zenlaro.client.data.binding.PageController;
import com.bridelin.zenlaro.client.screen.index.CellIndex;
import com.bridelin.zenlaro.client.screen.index.ScreenState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EventDispatcherTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void sessionChangesReachThePageInOrder() {
        SessionState session = new SessionState(0, (byte) 9);
        session.queue.add(Integer.valueOf(5));
        session.firstItem = new CellIndex(2, 3);
        session.pendingIndex = 0;
        session.dirty = true;
        session.invalidated = true;
        session.pageUrls = new String[] { "a" };

        new EventDispatcher(new ScreenState[] { session }).dispatch(new BaseListener[] { new Page() }, null, null);

        assertEquals(Arrays.asList("onShow", "setIndex 5", "setIndexValue 2 3", "show", "reload", "reset", "onHide", "setItems a"), calls);
    }

    @Test
    public void stateFlagsRefreshHeaderAndFooter() {
        ScreenState state = new ScreenState(0, (byte) 0);
        state.changed = state.dirty = state.required = state.readOnly = state.visited = state.locked = true;

        new EventDispatcher(new ScreenState[] { state }).dispatch(new BaseListener[] { new Screen() }, new Header(), new Footer());

        assertEquals(Arrays.asList("onConfirm", "onCancel3", "onShow", "onHide", "onDestroy", "onCreate", "onResume", "onPause"), calls);
    }

    private class Screen implements BaseListener {
        public void onShow() { calls.add("onShow"); }
        public void onHide() { calls.add("onHide"); }
    }

    private final class Header implements ActionListener {
        public void onConfirm() { calls.add("onConfirm"); }
        public void onCancel3() { calls.add("onCancel3"); }
    }

    private final class Footer implements StateListener {
        public void onCreate() { calls.add("onCreate"); }
        public void onResume() { calls.add("onResume"); }
        public void onPause() { calls.add("onPause"); }
        public void onDestroy() { calls.add("onDestroy"); }
    }

    private final class Page extends Screen implements PageController {
        public void show() { calls.add("show"); }
        public void select(int index) { calls.add("select " + index); }
        public void setIndexRange(int from, int to) { calls.add("setIndexRange " + from + " " + to); }
        public void setItems(String[] items) { calls.add("setItems " + String.join(",", items)); }
        public void setIndex(int index) { calls.add("setIndex " + index); }
        public void setIndexValue(int index, int value) { calls.add("setIndexValue " + index + " " + value); }
        public void setValue(int value) { calls.add("setValue " + value); }
        public void setFlag(int flag) { calls.add("setFlag " + flag); }
        public void setEnabled(int value) { calls.add("setEnabled " + value); }
        public void setVisible(int value) { calls.add("setVisible " + value); }
        public void setSelected(int value) { calls.add("setSelected " + value); }
        public void hide() { calls.add("hide"); }
        public void reload() { calls.add("reload"); }
        public void clear() { calls.add("clear"); }
        public void close() { calls.add("close"); }
        public void reset() { calls.add("reset"); }
        public void onRefresh() { calls.add("onRefresh"); }
        public void onComplete() { calls.add("onComplete"); }
    }
}
