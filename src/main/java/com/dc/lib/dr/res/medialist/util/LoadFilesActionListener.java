/*
 * Callback base for a file-loading action. Callers invoke the underscore-prefixed methods, and
 * each one forwards to the matching overridable hook. With no Handler, the hook runs directly on
 * the calling thread. With a Handler, it is posted as a Runnable to that Handler's thread.
 * Subclasses override only the hooks they need, since every hook is an empty default. The order in
 * which hooks fire is decided entirely by the caller.
 */
package com.dc.lib.dr.res.medialist.util;

import android.os.Handler;

import com.dc.lib.dr.res.medialist.beans.MediaItem;

import java.util.List;

public class LoadFilesActionListener{
	private Handler handler;

    public LoadFilesActionListener(Handler uiHandler) {
        handler = uiHandler;
    }
    
    /**
     * With a null handler the hook has finished when this returns; otherwise it runs later in the
     * Handler's queue order, so the caller cannot rely on it having run yet.
     */
    public void _onActionDone() {
        if (handler == null) {
        	onActionDone();
        } else {
            handler.post(new Runnable() {
				@Override
				public void run() {
					onActionDone();
				}
			});
        }
    }
    
    public void _onActionFailed(final String msg) {
        if (handler == null) {
        	onActionFailed(msg);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                	onActionFailed(msg);
                }
            });
        }
    }

    /**
     * The posted Runnable keeps the same list reference, so changes the caller makes before it
     * runs are seen by onActionSucceed.
     */
    public void _onActionSucceed(final List<MediaItem> items) {
        if (handler == null) {
        	onActionSucceed(items);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                	onActionSucceed(items);
                }
            });
        }
    }

    public void _onPreAction() {
        if (handler == null) {
        	onPreAction();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                	onPreAction();
                }
            });
        }
    }

    public Handler getUiHandler() {
        return handler;
    }
    
    /**
     * Empty default hooks; subclasses or anonymous classes override the ones they care about.
     */
    public void onActionSucceed(List<MediaItem> items) {
    	
    }
    
    public void onActionFailed(String msg) {
    	
    }
    
    public void onPreAction() {
    	
    }
    
    public void onActionDone() {
    	
    }
}
