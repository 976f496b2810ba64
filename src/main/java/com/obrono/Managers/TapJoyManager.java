/*
 * Turns Tapjoy points into bonus storage capacity. ManageTapjoyPoints asks Tapjoy for the balance,
 * spends whole blocks of 10 points, and values each block at 107374182 bytes. The resulting
 * capacity is added to a pending total kept in DataStorage. A positive result is sent to the
 * server on a background thread by UpdateTapjoyBonusSpace, which adds the amount to the
 * "TapjoyBonusCapacity" preference if the update throws. The leftover balance goes to preferences,
 * and the listener gets a status code with the capacity earned.
 */
package com.obrono.Managers;

import android.content.Context;

import com.funambol.storage.CustomExceptions;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.HashMap;

public class TapJoyManager
{
    /**
     * Called once per ManageTapjoyPoints call with a status constant and the capacity earned in
     * this round.
     */
    public interface OnFinishedListener
    {
        void onFinished(int status, long tapjoyCapacity);
    }

    private G9SharedPreferences oG9SharedPreferences;
    private Context mContext;
    private DataStorage oDataStorage;
    public TapJoyManager(Context context)
    {
        mContext = context;
        oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
        oDataStorage = new DataStorage(mContext);
    }

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILED = 100;

    public void ManageTapjoyPoints(final OnFinishedListener listener)
    {
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier()
        {
            @Override
            public void getUpdatePointsFailed(String error)
            {
                if (listener != null)
                    listener.onFinished(STATUS_FAILED, 0);
            }

            @Override
            public void getUpdatePoints(String currencyName, final int points)
            {
                // Integer division keeps only whole blocks: 37 points gives 3, so 30 are spent and
                // 7 remain.
                final int EarnedPoints = points / 10;

                if (EarnedPoints > 0)
                {
                    // Deduct the points that convert into bonus space from the Tap Points server.
                    TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(EarnedPoints * 10, new TapjoySpendPointsNotifier()
                    {

                        @Override
                        public void getSpendPointsResponseFailed(String arg0)
                        {
                            // When spending fails, the full unspent balance is kept as the
                            // remaining balance.
                            oG9SharedPreferences.setPreferences("TapjoyRemainingBalance", points);
                            if (listener != null)
                                listener.onFinished(STATUS_FAILED, 0);
                        }

                        @Override
                        public void getSpendPointsResponse(String arg0, int arg1)
                        {
                            // arg1 is the balance the server reports after spending.
                            oG9SharedPreferences.setPreferences("TapjoyRemainingBalance", arg1);
                            // For 3 blocks this is 3 × 107374182 = 322122546 bytes.
                            Long AddedCapacity = EarnedPoints * 107374182L;
                            String sTapjoyPendingTransaction = "TapJoyPendingTransaction";
                            HashMap<String, Object> has = oDataStorage.sReadPendingRequestsHash();
                            // Capacity left pending from an earlier round is added, so amounts
                            // that were never applied carry forward.
                            if (has.containsKey(sTapjoyPendingTransaction))
                            {
                                Long pendingSpcae = (Long) has.get(sTapjoyPendingTransaction);
                                AddedCapacity += pendingSpcae;
                            }
                            // The adjusted value replaces the stored pending total and decides
                            // whether a server update is started.
                            AddedCapacity = GSUtilities.lGetaddedCapacity(mContext, AddedCapacity, 16384);
                            has.put(sTapjoyPendingTransaction, AddedCapacity);
                            oDataStorage.vWritePendingRequestsHash(has);
                            if (AddedCapacity > 0)
                            {
                                UpdateTapjoyBonusSpace tapjoyBonusThread = new UpdateTapjoyBonusSpace(AddedCapacity, mContext);
                                Thread thrd = new Thread(tapjoyBonusThread);
                                thrd.start();

                            }
                            // The listener gets only this round's capacity, not the pending total
                            // that includes carried-forward amounts.
                            if (listener != null)
                                listener.onFinished(STATUS_SUCCESS, EarnedPoints * 107374182L);
                        }
                    });
                }
                else
                {
                    // Fewer than 10 points spends nothing and still counts as success, with 0
                    // capacity.
                    oG9SharedPreferences.setPreferences("TapjoyRemainingBalance", points);
                    if (listener != null)
                        listener.onFinished(STATUS_SUCCESS, 0);
                }
            }
        });
    }

    /**
     * Sends the added capacity to the server off the calling thread.
     */
    private class UpdateTapjoyBonusSpace implements Runnable
    {
        long AddedCapacity = 0;
        UserManager oUserManager;
        G9SharedPreferences oSharedPreferences;

        public UpdateTapjoyBonusSpace(long AddedCapacity, Context mcontext)
        {
            this.AddedCapacity = AddedCapacity;
            oUserManager = new UserManager(mcontext);
            oSharedPreferences = G9SharedPreferences.getInstance(mcontext);

        }

        public void run()
        {

            try
            {
                oUserManager.UpdateTapjoyBonusSpace(AddedCapacity);
            } catch (CustomExceptions e)
            {
                // A failed update is added to the preference total, so several failures add up
                // instead of overwriting each other.
                long acums = oSharedPreferences.getPreferences("TapjoyBonusCapacity", 0l);
                acums += AddedCapacity;
                oSharedPreferences.setPreferences("TapjoyBonusCapacity", acums);
            }
        }
    }
}
