/*
 * Bus message that carries which content type's music count changed.
 */
package com.belrorix.data.events;

import com.belrorix.data.Content;

public class MusicEvent {

	Content mContent;
	
	public MusicEvent(Content pContent){
		mContent = pContent;
	}
	
	public Content getContent(){
		return mContent;
	}
}
