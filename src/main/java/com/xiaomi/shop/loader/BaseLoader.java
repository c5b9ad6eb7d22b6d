/*
 * Runs an ordered queue of AsyncTasks for each load: initTaskList puts at most one database task,
 * which reads a stored reply through the content resolver, ahead of an update task that calls the
 * server. executeNext starts one task at a time. Each task's onPostExecute calls onTaskDone on the
 * main thread, which either stores mResult, delivers a copy and starts the next task, or on an
 * error clears the queue and offers the progress view a retry. mResult is shared by all of this:
 * it decides whether the database step runs, and update tasks merge into it.
 */
package com.xiaomi.shop.loader;

import android.content.ContentValues;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.db.DBContract;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.xmsf.account.LoginManager;

import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * Loads a screen's data: first the reply kept from the last load (the "database" step, under
 * {@link #getCacheKey()}, per user when {@link #isUserRelated()}), then a fresh one from the
 * server. The tasks run one after another; each result is delivered as it comes, and the
 * progress view hears of the start, the end and any error.
 */
public abstract class BaseLoader<T extends BaseResult> extends Loader<T> {
    private static final String CACHE_PREFIX = "loader:";

    /**
     * When false, no database task is queued and update tasks store nothing.
     */
    protected boolean mNeedDatabase = true;
    protected T mResult;
    private EmptyLoadingView mProgressNotifiable;
    private final LinkedList<AsyncTask<Void, Void, T>> mTaskList = new LinkedList<AsyncTask<Void, Void, T>>();
    /**
     * Non-null while a task is pending; isLoading and onForceLoad both test it.
     */
    private AsyncTask<Void, Void, T> mRunningTask;

    public BaseLoader(Context context) {
        super(context);
    }

    public void setNeedDatabase(boolean needDatabase) {
        mNeedDatabase = needDatabase;
    }

    public void setProgressNotifiable(EmptyLoadingView progressNotifiable) {
        mProgressNotifiable = progressNotifiable;
    }

    public boolean isLoading() {
        return mRunningTask != null;
    }

    /** The key the last reply is kept under; null keeps nothing. */
    protected abstract String getCacheKey();

    protected boolean isUserRelated() {
        return false;
    }

    protected UpdateTask getUpdateTask() {
        return null;
    }

    protected abstract T parseResult(JSONObject json, T result) throws Exception;

    protected abstract T getResultInstance();

    /** The step reading the kept reply, while nothing is loaded yet. */
    protected DatabaseTask getDatabaseTask() {
        // Skipped when a result is already held, so a reload only asks the server.
        return getCacheKey() == null || mResult != null ? null : new DatabaseTask();
    }

    protected void initTaskList(List<AsyncTask<Void, Void, T>> taskList) {
        if (mNeedDatabase) {
            DatabaseTask databaseTask = getDatabaseTask();
            if (databaseTask != null) {
                taskList.add(databaseTask);
            }
        }
        UpdateTask updateTask = getUpdateTask();
        if (updateTask != null) {
            taskList.add(updateTask);
        }
    }

    /** Loads again from the server. */
    public void reload() {
        // Unlike onStartLoading, this runs even when data is held; while a queue is running it
        // does nothing.
        forceLoad();
    }

    @Override
    protected void onStartLoading() {
        // Restarting with a result held neither loads nor delivers it again.
        if (mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        // A force load during a running queue is dropped, not queued.
        if (mRunningTask != null) {
            return;
        }
        // Rebuilt each time because getDatabaseTask depends on whether mResult is set.
        mTaskList.clear();
        initTaskList(mTaskList);
        if (mProgressNotifiable != null) {
            mProgressNotifiable.startLoading(hasData());
        }
        executeNext();
    }

    @Override
    protected void onReset() {
        if (mRunningTask != null) {
            // Under AsyncTask's rules a cancelled task gets no onPostExecute call, so its result
            // never reaches onTaskDone.
            mRunningTask.cancel(false);
            mRunningTask = null;
        }
        mTaskList.clear();
        mResult = null;
    }

    private boolean hasData() {
        return mResult != null && !mResult.isEmpty();
    }

    private void executeNext() {
        // poll returns null on an empty queue, which clears mRunningTask and ends the load.
        mRunningTask = mTaskList.poll();
        if (mRunningTask != null) {
            mRunningTask.execute();
        } else if (mProgressNotifiable != null) {
            mProgressNotifiable.stopLoading(hasData());
        }
    }

    /** Delivers a copy, with the status, so each delivery is a new object. */
    @SuppressWarnings("unchecked")
    private void deliver(T result) {
        // A stopped loader receives nothing, though onTaskDone still updates mResult.
        if (isStarted()) {
            // Status and error text are set by hand because the shown shallowClone methods build a
            // fresh result whose status is OK.
            T copy = (T) result.shallowClone();
            copy.setResultStatus(result.getResultStatus());
            copy.setErrorDesc(result.getErrorDesc());
            deliverResult(copy);
        }
    }

    private void onTaskDone(T result, UpdateTask task) {
        // Null comes from the database task when nothing usable is kept; the queue moves on to the
        // server.
        if (result == null) {
            executeNext();
        } else if (!result.isError()) {
            // Example: a database result arriving while mResult is null is taken as is, and a
            // later page 2 goes through onDataLoaded to be merged onto page 1. The database task
            // passes null as the task, so its result always replaces.
            mResult = mResult == null || task == null ? result : task.onDataLoaded(mResult, result);
            deliver(mResult);
            executeNext();
        } else {
            // An error drops the remaining tasks and ends the load, while mResult keeps the last
            // good data.
            mTaskList.clear();
            mRunningTask = null;
            if (mProgressNotifiable != null) {
                mProgressNotifiable.onError(hasData(), result.getResultStatus(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        reload();
                        return true;
                    }
                });
            }
            // The error result itself is delivered, not mResult, so the receiver sees the status
            // and its description.
            deliver(result);
        }
    }

    String getFullCacheKey() {
        // Example: "comment_list_42" becomes "loader:comment_list_42", with ":" and the user id
        // added when user-related, so each user's rows are kept apart.
        String key = CACHE_PREFIX + getCacheKey();
        if (isUserRelated()) {
            key += ":" + LoginManager.getInstance().getUserId();
        }
        return key;
    }

    /** Reads the reply kept from the last load; delivers nothing when there is none. */
    public class DatabaseTask extends AsyncTask<Void, Void, T> {
        @Override
        protected T doInBackground(Void... params) {
            Cursor cursor = getContext().getContentResolver().query(DBContract.DataStats.CONTENT_URI,
                    new String[] {DBContract.DataStats.STATS}, DBContract.DataStats.TYPE + "=?",
                    new String[] {getFullCacheKey()}, null);
            // A null cursor and an empty one both count as nothing kept.
            if (cursor == null) {
                return null;
            }
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                T result = parseResult(new JSONObject(cursor.getString(0)), getResultInstance());
                // An empty stored result gives null, so nothing is delivered before the server
                // answers.
                return result.isEmpty() ? null : result;
            } catch (Exception e) {
                // A stored reply that no longer parses is skipped rather than reported.
                return null;
            } finally {
                cursor.close();
            }
        }

        @Override
        protected void onPostExecute(T result) {
            onTaskDone(result, null);
        }
    }

    /** Asks the server, keeps its reply for the next start, and parses it. */
    public abstract class UpdateTask extends AsyncTask<Void, Void, T> {
        protected abstract Request getRequest();

        protected T parseTaskResult(JSONObject json) {
            T result = getResultInstance();
            try {
                // A parse failure becomes a DATA_ERROR result with the shared error string instead
                // of propagating.
                return parseResult(json, result);
            } catch (Exception e) {
                result.setResultStatus(BaseResult.ResultStatus.DATA_ERROR);
                result.setErrorDesc(getContext().getString(R.string.data_error));
                return result;
            }
        }

        /** Combines the loaded result with the one already held; the new one replaces it here. */
        protected T onDataLoaded(T oldResult, T newResult) {
            return newResult;
        }

        @Override
        protected T doInBackground(Void... params) {
            Request request = getRequest();
            int status = request.getStatus();
            // The request status is checked before any body is read, and any status other than OK
            // counts as a data error.
            if (status == Request.STATUS_NETWORK_UNAVAILABLE) {
                return error(BaseResult.ResultStatus.NETWROK_ERROR, getContext().getString(R.string.network_unavaliable));
            }
            if (status != Request.STATUS_OK) {
                return error(BaseResult.ResultStatus.DATA_ERROR, getContext().getString(R.string.data_error));
            }
            // a refusal is parsed too, so a caller can read what the server said
            JSONObject json = request.requestJSON();
            T result = parseTaskResult(json);
            // Turns a null reply into a network error and a non-OK code into a data error,
            // overriding the status parseTaskResult set.
            result.parseError(json);
            // Only error-free replies are stored, as raw JSON, so the database task parses them
            // again on a later start.
            if (!result.isError() && mNeedDatabase && getCacheKey() != null) {
                ContentValues values = new ContentValues();
                values.put(DBContract.DataStats.TYPE, getFullCacheKey());
                values.put(DBContract.DataStats.STATS, json.toString());
                // This write happens on the background thread, before onPostExecute delivers the
                // result.
                getContext().getContentResolver().insert(DBContract.DataStats.CONTENT_URI, values);
            }
            return result;
        }

        private T error(BaseResult.ResultStatus status, String desc) {
            T result = getResultInstance();
            result.setResultStatus(status);
            result.setErrorDesc(desc);
            return result;
        }

        @Override
        protected void onPostExecute(T result) {
            // Passes itself so onTaskDone merges through this task's onDataLoaded.
            onTaskDone(result, this);
        }
    }
}
