/*
 * Holds Commond objects in a concurrent queue and runs them on a fixed thread pool of twice the
 * processor count. putCommond enqueues and then drains the queue, and a command whose execute
 * returns false is put back but runs again only on a later putCommond.
 */
package apk.lib.executor;

import java.io.Serializable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 指令队列执行
 * <p>
 * 指令在线程池中执行，execute返回false的指令会重新放回队列
 */
public class ExecuterQueue implements Serializable {

    private static final long serialVersionUID = -3881002448867160555L;
    private ConcurrentLinkedQueue<Commond> queue = new ConcurrentLinkedQueue<Commond>();
    private ExecutorService exec = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    public int getQueueSize() {
        return this.queue.size();
    }

    private void tryExecute() {
        // n is a snapshot of the size, so commands that workers put back while this loop runs are
        // left for the next call.
        for (int n = this.queue.size(); n > 0; n--) {
            final Commond c = this.queue.poll();
            if (c != null) this.exec.execute(new Runnable() {
                public void run() {
                    if (!c.execute()) ExecuterQueue.this.queue.offer(c);
                }
            });
        }
    }

    /**
     * 队列执行
     *
     * @param commond
     */
    public void putCommond(Commond commond) {
        try {
            this.queue.offer(commond);
        } finally {
            tryExecute();
        }
    }

}
