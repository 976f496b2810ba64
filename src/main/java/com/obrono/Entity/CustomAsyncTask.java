package com.obrono.Entity;

import android.os.Handler;
import android.os.Looper;

public abstract class CustomAsyncTask extends Thread
{

    private Handler handler;
    private volatile boolean isCanceled, isRunning;

    protected abstract void doInBackground();

    protected void onPreExecute()
    {
    }

    protected void onPostExecute()
    {

    }

    protected void onProgressUpdate(Object sender)
    {

    }

    /**
     * Updates published after cancel are dropped; sender is handed to onProgressUpdate unchanged.
     */
    protected final void publishProgress(final Object sender)
    {
        if (!isCanceled())
        {
            handler.post(new Runnable()
            {

                public void run()
                {
                    onProgressUpdate(sender);
                }
            });
        }
    }

    public void cancel()
    {
        this.isCanceled = true;
    }

    public final boolean isCanceled()
    {
        return isCanceled;
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    private void initHandler()
    {
        // Without a handler from setHandler, start must be called on the main thread, or it throws
        // before the thread is started.
        if (handler == null)
            if (Looper.myLooper() != Looper.getMainLooper())
                throw new IllegalStateException(
                        "You must initialize this Task from UI thread or provide a handler by setHandler() befor start this Task");
            else
                this.handler = new Handler();
    }

    @Override
    public final void run()
    {
        doInBackground();
        handler.post(new Runnable()
        {

            public void run()
            {
                onPostExecute();
                isRunning = false;
            }
        });
    }

    @Override
    public final synchronized void start()
    {
        isRunning = true;
        this.initHandler();
        onPreExecute();
        super.start();

    }

    public final boolean isRunning()
    {
        return isRunning;
    }
}
