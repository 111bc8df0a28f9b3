/*
 * Keeps one current listener for single news updates and a list of every registered listener for
 * bulk refreshes. RegisterEvent fills both, so it must run before DispatchEvent or
 * DispatchEventAsync, because esem starts null.
 */
package com.lanvotec.ensegundos.eventhandlers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ESEventHandlers {
	ESEventMethods esem;
	List<ESEventMethods> esems = new ArrayList<ESEventMethods>(); 

	public void RegisterEvent(ESEventMethods esemLocal) {
		RegisterEvents(esemLocal);
		this.esem = esemLocal;
	}
	
	public void DispatchEvent() {
		esem.UpdateNewsByCategory();
	}
	
	public void DispatchEventAsync() {
		esem.UpdateNewsByCategoryAsync();
	}
	
	public void RegisterEvents(ESEventMethods esemLocal) {
		esems.add(esemLocal);
	}
	
	public void DispatchEvents() {
		for (ESEventMethods evento : esems) {
			evento.UpdateNewsByCategoryRefresh();
		}
	}
	
}
