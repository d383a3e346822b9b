/*
 * Syncs a local message store with remote messages by running one fetch task per remote id on a
 * thread pool and applying the results on the calling thread. selectiveUpdate sends ids already
 * known locally to UpdateCallable, which fetches only when the remote date is newer, and new ids
 * to InsertCallable; each task returns a ResultHolder saying insert, update or ignore. The caller
 * drains exactly one result per id from a completion service, in finish order, calls the matching
 * database callback, and ends with onUpdateFinish. All remote reads and database writes go through
 * the EngageUpdateHelperCallbacks given at construction.
 */
package eu.jalvirix.hiengage.lib.messages.network;

import eu.jalvirix.hiengage.lib.messages.interfaces.EngageUpdateHelperCallbacks;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EngageUpdateHelper {

    private static final String TAG = "EngageUpdateHelper";
    private static final boolean DEBUG = false;

    /**
     * Per instance, so stop() shuts down only the executor this helper uses.
     */
    private ExecutorService executor = null;
    /**
     * Shared by all tasks and by the result loop.
     */
    private EngageUpdateHelperCallbacks cb = null;

    public static ExecutorService defaultExecutor() {
        // Leaves one core free: 4 processors give 3 threads, while 1 processor gives 0, which the
        // max raises to 1.
        int runners = Runtime.getRuntime().availableProcessors() - 1;
        int poolSize = Math.max(1, runners);

        return Executors.newFixedThreadPool(poolSize);
    }

    /**
     * Tells the result loop what to do with a task's outcome.
     */
    private enum Action {UPDATE, INSERT, IGNORE}

    ;

    public EngageUpdateHelper(EngageUpdateHelperCallbacks cb) {
        this(cb, null);
    }

    public EngageUpdateHelper(EngageUpdateHelperCallbacks cb, ExecutorService recyvledExecutor) {

        // A shut down executor cannot take tasks, so a new pool is made instead.
        if(recyvledExecutor == null || recyvledExecutor.isShutdown())
            executor = defaultExecutor();
        else
            executor = recyvledExecutor;
        this.cb = cb;
    }



    public ExecutorService getExecutor(){
    	return executor;
    }

    /**
     * Shuts down whichever executor is held, including one passed to the constructor, so later
     * selectiveUpdate calls have their tasks rejected.
     */
    public void stop() {
        executor.shutdown();
    }

    public boolean selectiveUpdate(Map<String, Date> localUpdateDatesById, Map<String, String> remotePathsById) {
        // Results are taken in completion order, not submission order.
        CompletionService<ResultHolder> ecs = new ExecutorCompletionService<>(executor);


        // A null remote map returns false without calling onUpdateFinish; localUpdateDatesById
        // must be non-null whenever remote paths are given.
        if (remotePathsById == null) {
            return false;
        }

        for (String idMsg : remotePathsById.keySet()) {

            String remotePath = remotePathsById.get(idMsg);

            // A known id needs a date comparison first; an unknown one is always fetched and
            // inserted.
            if (localUpdateDatesById.containsKey(idMsg)) {

                Date localUpdateDate = localUpdateDatesById.get(idMsg);

                UpdateCallable upca = new UpdateCallable(localUpdateDate, remotePath, cb);
                ecs.submit(upca);

            } else {
                InsertCallable ica = new InsertCallable(remotePath, cb);
                ecs.submit(ica);
            }
        }
        boolean interrupted = false;
        // Takes one result per submitted task; the ids come from a map's key set, so none repeats.
        for (int i = 0; i < remotePathsById.size(); i++) {
            try {
                ResultHolder result = ecs.take().get();
                // Database callbacks run here, one at a time on this thread, never on the pool.
                if (result == null || result.action.equals(Action.IGNORE)) {
                    //nothing to do
                } else {
                    Date remoteUpdateDate = result.updateDate;
                    HiEngageMessage msg = result.msg;

                    if (result.action.equals(Action.INSERT)) {
                        //insert new
                        cb.insertMsgInDb(msg, remoteUpdateDate);
                    } else if (result.action.equals(Action.UPDATE)) {
                        //update old
                        cb.updateMsgInDb(msg, remoteUpdateDate);
                    }
                }


            } catch (InterruptedException e) {
                interrupted = true;
                // Retries the same slot so every task's result is still collected; take clears the
                // interrupt status when it throws, so the retry can wait again.
                i--;
            } catch (ExecutionException e) {
                // A failed task is skipped, and its message is neither inserted nor
                // updated.
                if (DEBUG) {
                    e.printStackTrace();
                }


            }

        }

        if (interrupted) {
            // Restores the interrupt status once all results are in, so the caller can still see
            // it.
            Thread.currentThread().interrupt();
        }

        cb.onUpdateFinish();

        // True even when some tasks failed.
        return true;
    }


    public class InsertCallable implements Callable<ResultHolder> {

        private final String remotePath;
        private final EngageUpdateHelperCallbacks cb;
        /**
         * One holder per task, filled on a worker thread and read by the caller after Future.get.
         */
        private final ResultHolder result;


        public InsertCallable(String remotePath, EngageUpdateHelperCallbacks cb) {

            this.remotePath = remotePath;

            this.cb = cb;
            this.result = new ResultHolder();
            this.result.action = Action.INSERT;
        }

        @Override
        public ResultHolder call() throws Exception {
            // Both values come from the callbacks, and INSERT is returned whatever they yield.
            HiEngageMessage msg = cb.getMessageFromRemotePath(remotePath);


            Date remoteUpdateDate = cb.getRemoteUpdateDateOfLastMessageFromPath(remotePath);

            result.updateDate = remoteUpdateDate;
            result.msg = msg;

            return result;
        }
    }


    private class UpdateCallable implements Callable<ResultHolder> {

        private final Date localUpdateDate;
        private final String remotePath;
        private final EngageUpdateHelperCallbacks cb;
        private final ResultHolder result;


        public UpdateCallable(Date localUpdateDate, String remotePath, EngageUpdateHelperCallbacks cb) {
            this.localUpdateDate = localUpdateDate;
            this.remotePath = remotePath;
            this.cb = cb;
            result = new ResultHolder();
            result.action = Action.UPDATE;
        }

        @Override
        public ResultHolder call() throws Exception {
            // A null date from the callback makes the after call throw, so the task fails and is
            // skipped by the result loop.
            Date remoteUpdateDate = cb.getRemoteUpdateDateFromPath(remotePath);

            // after is strict: local 10:00 and remote 10:05 give UPDATE, while equal times give
            // IGNORE and the message is not downloaded.
            if (remoteUpdateDate.after(localUpdateDate)) {


                HiEngageMessage msg = cb.getMessageFromRemotePath(remotePath);
                result.updateDate = remoteUpdateDate;
                result.msg = msg;


            } else {
                result.action = Action.IGNORE;
                result.updateDate = null;
                result.msg = null;
            }

            return result;
        }
    }

    /**
     * Plain data passed from a task to the result loop; msg and updateDate are null for IGNORE.
     */
    private class ResultHolder {
        public Action action;
        public Date updateDate;
        public HiEngageMessage msg;


    }
}
