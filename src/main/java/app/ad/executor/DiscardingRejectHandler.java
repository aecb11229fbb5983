/*
 * Lets a thread pool silently drop any task it rejects, without running it, throwing or logging
 * anything.
 */
package app.ad.executor;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 拒绝任务处理类，空实现，不处理拒绝任务
 */
public final class DiscardingRejectHandler implements RejectedExecutionHandler {
	
	@Override
	public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		
	}
	
}
