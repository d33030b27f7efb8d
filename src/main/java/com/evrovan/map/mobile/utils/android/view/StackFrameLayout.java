/*
 * Keeps its children as a stack whose last child is the top, each laid out at full size.
 * pushAdaptor records an adaptor under its view so that later stack moves can call its hooks.
 * afterAssembled runs on whichever view ends up on top after push, pop or popTo, and dispose runs
 * on the old top when a new view covers it. dispose also runs on every removed child that has an
 * adaptor. Removals made through removeViews and removeViewAt here also drop the adaptor entry.
 */
package com.evrovan.map.mobile.utils.android.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

public class StackFrameLayout extends FrameLayout {

    /**
     * Views added with plain push have no entry here, so their hooks are never called.
     */
    private HashMap<View, ViewSourceAdaptor> adaptors = new HashMap<View, ViewSourceAdaptor>();
    /**
     * One shared params object, match_parent in both directions, is used for every view this class
     * adds.
     */
    private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    public StackFrameLayout(Context context) {
        super(context);
    }

    public void pushAdaptor(ViewSourceAdaptor adaptor){
        View source = adaptor.getView();
        adaptors.put(source, adaptor);
        push(source);
    }

    public void push(View view) {
        int index = indexOfChild(view);
        // A view already in the stack is brought to the top by removing everything above it. For
        // example, with 4 children and the view at index 1, removeViews(2, 2) removes indices 3
        // then 2.
        if (index >= 0){
            int count = getChildCount();
            if (index < count - 1){
                removeViews(index + 1, count - 1 - index);
            }
        } else {
            // The old top is disposed but stays in the map, so it gets afterAssembled again if it
            // later becomes the top.
            disposeTop();
            addView(view,params);
        }
        // Runs on both paths, so pushing the view that is already on top calls afterAssembled on
        // it again.
        initTop();
    }

    private void initTop(){
        int count = getChildCount();
        if (count > 0){
            View top = getChildAt(count - 1);
            ViewSourceAdaptor adaptor = adaptors.get(top);
            if (adaptor != null){
                adaptor.afterAssembled();
            }
        }
    }


    private void disposeTop(){
        int count = getChildCount();
        if (count > 0){
            View top = getChildAt(count - 1);
            ViewSourceAdaptor adaptor = adaptors.get(top);
            if (adaptor != null){
                adaptor.dispose();
            }
        }
    }

    public void removeViews(int start, int count){
        for (int i = 0; i < count; i++){
            // Removes from the end backwards so lower indices stay valid: start 2 and count 2 give
            // 3, then 2.
            int index = start + count - i - 1;
            removeViewAt(index);
        }
    }

    public void removeViewAt(int index){
        View child = getChildAt(index);
        if (child != null){
            // The adaptor is disposed and forgotten before the child is detached by the
            // superclass.
            ViewSourceAdaptor adaptor = adaptors.get(child);
            if (adaptor != null){
                adaptor.dispose();
                adaptors.remove(child);
            }
        }
        super.removeViewAt(index);
    }

    public void pop(){
        int count = getChildCount();
        if (count > 0){
            removeViewAt(count - 1);
        }
        // Hands afterAssembled to the view uncovered by the pop. With an empty stack this does
        // nothing.
        initTop();
    }

    /**
     * Pops until the given view is on top, and pushes it if the stack empties first. changed
     * records whether push or pop already ran initTop; otherwise initTop runs once at the end, so
     * the view always gets afterAssembled.
     */
    public void popTo(View view){
        boolean changed = false;
        for (;;){
            int count = getChildCount();
            if (count == 0){
                push(view);
                changed = true;
                break;
            }
            View child = getChildAt(count - 1);
            if (child == view){
                break;
            }
            pop();
            changed = true;
        }
        if (!changed){
            initTop();
        }
    }

    public View peek(){
        int count = getChildCount();
        // Returns null when the stack is empty.
        return count > 0 ? getChildAt(count - 1) : null;
    }
}
