/*
 * Shows the input form for one transaction type. instantiate stores the type as an enum ordinal in
 * the arguments, and onCreate reads it back and picks a listener. onCreateView then inflates the
 * shared layout, builds just the UI model for that type, reveals its section and clears it. The
 * host reads or clears fields through getPin, getUserId and their invalidate methods, which return
 * null or do nothing when another type is shown. Two static fields, uniPrice and transactionId,
 * are shared with the UI models across all instances: the price watchers write uniPrice and the
 * cancel form reads transactionId.
 */
package com.garvilio.pass_terminal.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvilio.pass_terminal.R;
import com.garvilio.pass_terminal.ui.model.TRANSACTION_TYPE;
import com.garvilio.pass_terminal.ui.model.TransactionCancelUIModel;
import com.garvilio.pass_terminal.ui.model.TransactionListener;
import com.garvilio.pass_terminal.ui.model.TransactionRecordIdUIModel;
import com.garvilio.pass_terminal.ui.model.TransactionRecordUIModel;
import com.garvilio.pass_terminal.ui.model.TransactionVoucherUIModel;

/**
 * Transactions inputs fragment
 *
 */

public class FragmentTransaction extends Fragment implements View.OnClickListener{

    /**
     * Argument key that holds the ordinal of the transaction type, which survives fragment
     * recreation while the plain field does not.
     */
    private static final String KEY_FRAGMENT_TRANSACTION_TYPE = "key_fragment_transaction_type";

    private View view;
    /**
     * Set directly by instantiate and again in onCreate from the arguments; initViews switches on
     * it, so it must be non-null before onCreateView.
     */
    private TRANSACTION_TYPE transactionType;
    // View groups
    private ViewGroup viewGroupLayoutRecord;
    private ViewGroup viewGroupLayoutIdRecord;
    private ViewGroup viewGroupLayoutVoucher;
    private ViewGroup viewGroupLayoutCancel;
    // Transactions models
    private TransactionRecordUIModel transactionRecordUIModel;
    private TransactionVoucherUIModel transactionVoucherUIModel;
    private TransactionRecordIdUIModel transactionRecordIdUIModel;
    private TransactionCancelUIModel transactionCancelUIModel;
    // Listeners
    private TransactionListener transactionListener;
    private OnTransactionClick onTransactionClick;

    private TextView textViewTransaction;

    //prices
    public static double uniPrice = 0d;
    /**
     * Read by the cancel form's invalidate to prefill its reference field; null leaves that field
     * empty.
     */
    public  static String transactionId = null;

    public static FragmentTransaction instantiate(TRANSACTION_TYPE transactionType){
        FragmentTransaction fragmentTransaction = new FragmentTransaction();
        Bundle args = new Bundle();
        // The ordinal indexes TRANSACTION_TYPE.values() in onCreate, so reordering the enum
        // constants changes which type a saved argument restores.
        args.putInt(KEY_FRAGMENT_TRANSACTION_TYPE, transactionType.ordinal());
        fragmentTransaction.setArguments(args);
        fragmentTransaction.transactionType = transactionType;
        return fragmentTransaction;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Without arguments the type keeps whatever instantiate set; the ordinal lookup throws
        // ArrayIndexOutOfBoundsException for a value outside the enum.
        if(args!=null){
            transactionType = TRANSACTION_TYPE.values()[(args.getInt(KEY_FRAGMENT_TRANSACTION_TYPE))];
        }
        // A recreated fragment is not made by the pager's getItem, so it reports to its activity
        if (transactionListener == null) {
            // Throws ClassCastException if the host activity does not implement
            // TransactionListener.
            transactionListener = (TransactionListener) getActivity();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_transaction, container, false);
        // Init
        initViews();
        // Runs after initViews so the model it just built starts with empty fields, and the cancel
        // form starts with transactionId.
        invalidateAll();

        return view;
    }

    private void initViews(){
        // View group
        viewGroupLayoutRecord = view.findViewById(R.id.layoutHomeTransactionRecord);
        viewGroupLayoutIdRecord = view.findViewById(R.id.layoutHomeTransactionRecordId);
        viewGroupLayoutVoucher = view.findViewById(R.id.layoutHomeTransactionVoucher);
        viewGroupLayoutCancel = view.findViewById(R.id.layoutHomeTransactionCancel);
        // Title
        textViewTransaction = view.findViewById(R.id.textViewHomeTransactionType);
        // Init
        switch (transactionType){
            // Only one model is created and only its section made visible, so the other three
            // model fields stay null; getPin, getUserId and invalidateAll use that null check to
            // ignore the absent forms.
            case RECORD:
                transactionRecordUIModel = new TransactionRecordUIModel(getActivity(), view).setTransactionListener(transactionListener);
                viewGroupLayoutRecord.setVisibility(View.VISIBLE);
                textViewTransaction.setText(getResources().getString(R.string.transaction_record));
                break;
            case VOUCHER:
                transactionVoucherUIModel = new TransactionVoucherUIModel(getActivity(), view).setTransactionListener(transactionListener);
                viewGroupLayoutVoucher.setVisibility(View.VISIBLE);
                textViewTransaction.setText(getResources().getString(R.string.transaction_voucher));
                break;
            case ID_RECORD:
                transactionRecordIdUIModel = new TransactionRecordIdUIModel(getActivity(), view).setTransactionListener(transactionListener);
                viewGroupLayoutIdRecord.setVisibility(View.VISIBLE);
                textViewTransaction.setText(getResources().getString(R.string.transaction_id_record));
                break;
            case CANCEL:
                transactionCancelUIModel = new TransactionCancelUIModel(getActivity(), view).setTransactionListener(transactionListener);
                viewGroupLayoutCancel.setVisibility(View.VISIBLE);
                textViewTransaction.setText(getResources().getString(R.string.transaction_cancel));
                break;
        }
    }

    public void setTransactionListener(TransactionListener transactionListener){
        this.transactionListener = transactionListener;
    }
    public void setOnTransactionClick(OnTransactionClick onTransactionClick){
        this.onTransactionClick = onTransactionClick;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Calls invalidate only on models that exist, which after initViews is the one for the current
     * type.
     */
    public void invalidateAll(){
        if(transactionRecordUIModel!=null){
            transactionRecordUIModel.invalidate();
        }
        if(transactionVoucherUIModel!=null){
            transactionVoucherUIModel.invalidate();
        }
        if(transactionRecordIdUIModel!=null){
            transactionRecordIdUIModel.invalidate();
        }
        if(transactionCancelUIModel!=null){
            transactionCancelUIModel.invalidate();
        }
    }
    /**
     * Returns the voucher PIN text, or null when this fragment is not the voucher form.
     */
    public String getPin(){
        if(transactionVoucherUIModel!=null){
            return transactionVoucherUIModel.getPin();
        }
        return null;
    }
    public void invalidatePin(){
        if(transactionVoucherUIModel!=null){
            transactionVoucherUIModel.invalidatePin();
        }
    }
    /**
     * Returns the typed user ID, or null when this fragment is not the ID record form.
     */
    public String getUserId(){
        if(transactionRecordIdUIModel!=null){
            return transactionRecordIdUIModel.getUserId();
        }
        return null;
    }
    public void invalidateUserId(){
        if(transactionRecordIdUIModel!=null){
            transactionRecordIdUIModel.invalidateUserId();
        }
    }


    //get the transaction price
    public static String parseUniPrice()  {
        // String.valueOf always gives a decimal form, so 12 typed by the user reads back as "12.0"
        // and the starting value as "0.0". The value is the last one any price watcher managed to
        // parse.
        String transPrice = String.valueOf(uniPrice);
        System.out.println("FragmentTransaction.parseUniPrice: "+transPrice);
        return transPrice;
    }

    //dispatch touch events into currently visible EditText
    public void dispatchTouch(){

        // Picks the field from the current type's model, so onCreateView must already have run;
        // the cancel model returns null, so nothing is dispatched for CANCEL.
        EditText et = null;
        switch (transactionType){
            case RECORD:
                et = transactionRecordUIModel.provideEditable();
                break;

            case VOUCHER:
                et = transactionVoucherUIModel.provideEditable();
                break;

            case ID_RECORD:
                et = transactionRecordIdUIModel.provideEditable();
                break;

            case CANCEL:
                et = transactionCancelUIModel.provideEditable();
                break;
        }
        if (et != null) {
            // Builds a single ACTION_UP 100 ms after its down time, aimed 5 pixels in from the
            // bottom-right corner: a 200 by 60 field gets the point (195, 55).
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis() + 100;
            float x = et.getWidth() - 5.0f;
            float y = et.getHeight() - 5.0f;
            int metaState = 0;

            MotionEvent motionEvent = MotionEvent.obtain(
                    downTime,
                    eventTime,
                    MotionEvent.ACTION_UP,
                    x,
                    y,
                    metaState
            );

            et.dispatchTouchEvent(motionEvent);
            // Returns the event to the MotionEvent pool; it must not be used after this.
            motionEvent.recycle();
        }
    }


    public interface OnTransactionClick{
        void onPreviousTransactionClick();
        void onNextTransactionClick();
    }

    //helper fragment interface to provide visible or active editable views
    public interface EditableProvider{
        /**
         * Implemented by every UI model; a null result makes dispatchTouch skip the touch.
         */
        EditText provideEditable();
    }

}
