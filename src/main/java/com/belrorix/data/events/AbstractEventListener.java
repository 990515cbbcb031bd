/*
 * Forwards bus events to a presenter obtained from a delegate, queueing them while the presenter
 * is null until setupComplete replays them.
 */
package com.belrorix.data.events;

import java.util.Stack;

public abstract class AbstractEventListener<T, E> {

	public static interface Delegate<T> {
		T getPresenter();
	}
	
	protected Delegate<T> mDelegate;
	// events received while no presenter is available, replayed in setupComplete()
	protected Stack<E>         mEventStack;
	
	public AbstractEventListener(Delegate<T> pDelegate){
	    mDelegate = pDelegate;
	    mEventStack = new Stack<E>();
	}
	
	public void setupComplete(){
	    // Stack pop replays the newest queued event first, and the stack is empty afterwards.
	    while(mEventStack.size() > 0){
	        E aEvent = mEventStack.pop();
	        executeMethod(aEvent);
	    }
	}
	
	protected void onEvent(E pEvent){
	    if(mDelegate.getPresenter() != null){
	        executeMethod(pEvent);
	    }else{
	        mEventStack.push(pEvent);
	    }
	}
	
    public abstract void executeMethod(E pEvent);
}
