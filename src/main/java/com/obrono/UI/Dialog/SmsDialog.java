/*
 * Builds a platform Dialog around one layout inflated in the constructor, with a builder-like API
 * for a title, icon, message, custom content, up to three buttons and an optional confirm
 * checkbox. Each setter fills in a view and raises a show flag. createDialog creates the Dialog
 * once, copies the cancel settings and cancel listener into it, and then turns the flagged views
 * visible. Setters therefore have to run before the first show() or createDialog(), because later
 * calls change text but not visibility or cancel behaviour. When the dialog appears, the show
 * listener trims the content area to fit the button footer.
 */
package com.obrono.UI.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aos.aosboxpro.R;
import com.obrono.Utility.G9Utility;
import com.obrono.gcloudbackup.BaseActivity;

public class SmsDialog {
    // flags controlling which parts of the layout get shown
    private boolean bShowButton1, bShowButton2, bShowButton3 ;
    private boolean bShowDivider1, bShowDivider2,bShowMessage,bShowContent,bShowTitle;
    /**
     * Passed to the Dialog only in createDialog, so replacing it after the dialog exists has no
     * effect.
     */
    private DialogInterface.OnCancelListener listener;
    private LinearLayout llButtonsFooter,ly_checkbox;
    private FrameLayout flContent  ;
	private View vParent ,vFooterDivider,vDivider1,vDivider2;
	private TextView txtTitle,txtMessage,tv_confim_message;
	private Button btn1,btn2,btn3;
	private Dialog dialog;
	private int styleId;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * bCanceledOnTouchOutside only applies while bCancelable is true; see createDialog.
	 */
	private boolean bCanceledOnTouchOutside = true,bShowbuttonsFooter,bShowFooterDivider;
	private boolean bCancelable = true;
	/**
	 * Counts setter calls, not distinct buttons: setting the positive button twice gives 2. Only
	 * the first increment turns on the footer, and handleContentHeight only checks whether it is
	 * zero.
	 */
	private int numOfUsedButton=0;
	private G9Utility oUtility;
	private CheckBox ch_confirm;

	/**
	 * Calls handleContentHeight when the Dialog reports it is shown rather than at creation, so
	 * the footer's hit rect is read from the live window.
	 */
	private DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
    @Override
    public void onShow( final DialogInterface dialog ) {
        handleContentHeight();
    }
	} ;
	
	public SmsDialog( Context context ) {
		// Style 0 lets the platform Dialog use its default theme.
		this( context , 0 ) ;
	}

	public SmsDialog( Context context , int nStyle ) {
		mContext = context ;
		oUtility = new G9Utility(mContext);
		inflater = LayoutInflater.from( mContext ) ;
		styleId = nStyle ;
		// Inflated once with no parent. Every findViewById and setter works on this tree, which
		// becomes the Dialog content in createDialog.
		vParent = inflater.inflate ( R.layout.custom_dialog_layout , null ) ;
		txtTitle = (TextView)vParent.findViewById(android.R.id.title);
		txtMessage =(TextView)vParent.findViewById( android.R.id.message ) ;
		btn1 = (Button)vParent.findViewById( android.R.id.button1 ) ;
		btn2 = (Button)vParent.findViewById( android.R.id.button2 ) ;
		btn3 = (Button)vParent.findViewById( android.R.id.button3 ) ;
		vFooterDivider = vParent.findViewById( R.id.vFooterDivider ) ;
		vDivider1 = vParent.findViewById( R.id.vDivider1 ) ;
		vDivider2 = vParent.findViewById( R.id.vDivider2 ) ;
		flContent = (FrameLayout)vParent.findViewById( R.id.flContent) ;
		llButtonsFooter = (LinearLayout)vParent.findViewById( R.id.llButtonsFooter) ;
		ch_confirm = (CheckBox) vParent.findViewById(R.id.ch_confirm);
		ly_checkbox = (LinearLayout) vParent.findViewById(R.id.ly_confrm_message);
		tv_confim_message=(TextView) vParent.findViewById(R.id.tv_confrm_message);
		
		// The title stays on one line, while the message and the button labels may wrap.
		txtTitle.setSingleLine ( true ) ;
		txtMessage.setSingleLine ( false ) ;
		btn1.setSingleLine ( false ) ;
		btn2.setSingleLine ( false ) ;
		btn3.setSingleLine ( false ) ;

		// Sizes 18 and 14 are only applied through G9Utility when the context is a BaseActivity;
		// other contexts keep the layout's text sizes.
		if(mContext instanceof BaseActivity)
		{
			oUtility.handleTextSize( ((BaseActivity) mContext),18,txtTitle );

			oUtility.handleTextSize( ((BaseActivity) mContext),14,txtMessage );
		}


		// Tapping the label beside the checkbox flips its checked state, so the label toggles the
		// box as well.
		tv_confim_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean bool=ch_confirm.isChecked();
				ch_confirm.setChecked(!bool);
			}
		});
	}

	public void setTitle( int resId ) {
		setTitle( mContext.getString( resId ) ) ;
		
	}

	public void setTitle( CharSequence title ) {
		txtTitle.setText(title) ;
		// Only sets a flag; the title view is made visible later, in handleViewsVisibility.
		bShowTitle = true;
		
	}
	
	public void setIcon ( int nResId ) {
		setIcon ( mContext.getResources().getDrawable( nResId) ) ;
		
	}
	
	public void setIcon ( Drawable icon ) {
		// The icon goes to the left of the title text and also marks the title as shown, so an
		// icon alone still shows the title row.
		txtTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null) ;
		bShowTitle = true;
		
	}
	
	public void setMessage( int resId ) {
		setMessage( mContext.getString( resId ) ) ;
	}

	public void setMessage(CharSequence message) {
		txtMessage.setText(message) ;
		bShowMessage = true;
	}

	public void setContentView( int layoutResID ) {
		setContentView ( inflater.inflate( layoutResID , null ) ) ;
	}
	
	public void setContentView( View v ) {
		// Replaces any earlier content view, so only the view from the last call remains.
		flContent.removeAllViews() ;
		flContent.addView(v) ;
		bShowContent = true;
	}

	public void setPositiveButton(int stringSource, View.OnClickListener onClickListener){
		setPositiveButton(stringSource, onClickListener, true);
	}

	public  void setPositiveButton(int stringSource, View.OnClickListener onClickListener,Boolean isDismissDialog){
		setPositiveButton(mContext.getString( stringSource),onClickListener,isDismissDialog);
	}

	public void setPositiveButton(CharSequence text, View.OnClickListener onClickListener){
		setPositiveButton(text,onClickListener,true);
	}

	public void setPositiveButton(CharSequence text, View.OnClickListener onClickListener,Boolean isDismissDialog) {

		// The first button of any kind turns on the footer and its divider; later ones only add
		// their own button and divider.
		if(numOfUsedButton==0){
			bShowFooterDivider = true;
			bShowbuttonsFooter = true;
		}
		numOfUsedButton++;
		btn1.setText(text);
		// Each call wraps the listener anew, replacing this button's previous handler.
		btn1.setOnClickListener(new CustomClickListener(onClickListener,isDismissDialog));
		bShowButton1 = true;
	}
	public void setNeutralButton(int stringSource, View.OnClickListener onClickListener){
		setNeutralButton(stringSource, onClickListener, true);
	}

	public  void setNeutralButton(int stringSource, View.OnClickListener onClickListener,Boolean isDismissDialog){
		setNeutralButton(mContext.getString( stringSource),onClickListener, isDismissDialog);
	}

	public void setNeutralButton(CharSequence text, View.OnClickListener onClickListener){
		setNeutralButton(text,onClickListener,true);
	}

	public void setNeutralButton(CharSequence text, View.OnClickListener onClickListener,Boolean isDismissDialog) {
		if(numOfUsedButton==0){
			bShowFooterDivider = true;
			bShowbuttonsFooter = true;
		}
		numOfUsedButton++;
		btn2.setText(text);
		btn2.setOnClickListener(new CustomClickListener(onClickListener,isDismissDialog));
		bShowButton2 = true;
		// The neutral button brings vDivider1 with it, and the negative button brings vDivider2.
		bShowDivider1 = true;
	}

	public void setNegativeButton(int stringSource, View.OnClickListener onClickListener){
		setNegativeButton(stringSource, onClickListener,true);
	}

	public  void setNegativeButton(int stringSource, View.OnClickListener onClickListener,Boolean isDismissDialog){
		setNegativeButton(mContext.getString( stringSource),onClickListener, isDismissDialog);
	}

	public void setNegativeButton(CharSequence text, View.OnClickListener onClickListener){
		setNegativeButton(text,onClickListener,true);
	}

	public  void setNegativeButton(CharSequence text, View.OnClickListener onClickListener,Boolean isDismissDialog){

		if(numOfUsedButton==0){
			bShowFooterDivider = true;
			bShowbuttonsFooter = true;
		}
		numOfUsedButton++;
		btn3.setText(text);
		btn3.setOnClickListener(new CustomClickListener(onClickListener,isDismissDialog));
		bShowButton3 = true;
		bShowDivider2 = true;
	}

	private class CustomClickListener implements View.OnClickListener {

		private View.OnClickListener listener;
		/**
		 * Unboxed on each click, so a null value fails at click time rather than at construction.
		 */
		private Boolean DismissDialog;

		public CustomClickListener(View.OnClickListener l,Boolean Dismiss){
			listener = l;
			DismissDialog = Dismiss;
		}
		@Override
		public void onClick(View v) {
			// The caller's listener runs first, and the dialog is dismissed afterwards only when
			// requested. A null listener just dismisses.
			if(listener!=null) {
				listener.onClick(v);
			}

			if(DismissDialog) {
				dismiss();
			}
		}
	}

	public void setConfirmCheck(String message) {
		tv_confim_message.setText(message);
		// Unlike the other setters, this makes the row visible at once, so it also works after the
		// dialog has been created.
		ly_checkbox.setVisibility(View.VISIBLE);
	}

	public void setCancelable(boolean cancelable) {
		bCancelable = cancelable;
	}

	public void setCanceledOnTouchOutside(boolean canceledOutside) {
		bCanceledOnTouchOutside = canceledOutside;
	}
	
	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		listener = onCancelListener ;		
	}

	public View findViewById( int nResId ) {
		// Searches the whole inflated tree, including content set with setContentView, and works
		// before show().
		return vParent.findViewById(nResId) ; 
	}

	public ViewGroup.LayoutParams GetLayoutParameters () {
		// Returns flContent's own params object, which is the same object handleContentHeight
		// edits on show.
		return flContent.getLayoutParams() ;
	}
	
	public void SetLayoutParameters ( ViewGroup.LayoutParams layoutParams ) {
		flContent.setLayoutParams(layoutParams);
	}

	public void show() {
		try {
			// Reuses the Dialog if createDialog already built it, so repeated show() calls reopen
			// the same window.
			dialog = createDialog() ;
			dialog.show();
		} catch( Exception e ) {
		}
	}

 	public Dialog createDialog() {

		// Everything inside runs only on first creation. The cancel settings, the cancel listener
		// and view visibility are fixed at that point.
		if ( dialog == null ) {
			dialog = new Dialog( mContext , styleId );
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A non-cancelable dialog is never canceled by an outside touch, whatever
			// bCanceledOnTouchOutside holds.
			dialog.setCanceledOnTouchOutside(bCancelable == false ? false : bCanceledOnTouchOutside );
			dialog.setCancelable( bCancelable );
			dialog.setContentView( vParent );
			dialog.setOnCancelListener( listener );
			dialog.setOnShowListener(onShowListener);
			handleViewsVisibility();

		}
 		
 		return dialog;
 	}
 	
 	private void handleViewsVisibility () {
		try {
 			// Only ever makes views visible and never hides them, so anything not flagged keeps
 			// the visibility given in the layout.
 			if ( bShowTitle == true )
 				txtTitle.setVisibility( View.VISIBLE ) ;
 			if ( bShowMessage == true )
 				txtMessage.setVisibility( View.VISIBLE ) ;
 			if ( bShowContent == true )
 				flContent.setVisibility( View.VISIBLE ) ;
 			if ( bShowFooterDivider == true )
 				vFooterDivider.setVisibility( View.VISIBLE ) ;
 			if ( bShowbuttonsFooter== true )
 				llButtonsFooter.setVisibility(View.VISIBLE) ;
 			if ( bShowButton1 == true )
 				btn1.setVisibility ( View.VISIBLE ) ;
 			if ( bShowButton2 == true )
 				btn2.setVisibility( View.VISIBLE ) ;
 			if ( bShowButton3 == true )
 				btn3.setVisibility (View.VISIBLE) ;
 			if( bShowDivider1 == true )
 				vDivider1.setVisibility( View.VISIBLE );
 			if( bShowDivider2 == true )
 				vDivider2.setVisibility( View.VISIBLE ) ;
		} catch ( Exception e ) {
		}

 	}
 	
 	public void dismiss() {
		try {
			// Does nothing when the dialog was never created or is not currently showing.
			if ( isShowing() ) {
				dialog.dismiss() ;
			}
		} catch ( Exception e ) {
		}
 	}

	public void cancel() {
		try {
			if ( isShowing() ) {
				// Unlike dismiss, Dialog.cancel also notifies the OnCancelListener handed over in
				// createDialog.
				dialog.cancel() ;
			}
		} catch ( Exception e ) {
		}
	}
 	 	
 	public boolean isShowing() {
 		if ( dialog != null ) {
 			return dialog.isShowing() ;
 		} else {
 			return false ;
 		}
 	}

	public boolean isConfirmCheck() {
		// A hidden checkbox row reports false even if the box itself is checked.
		if(ly_checkbox.getVisibility()!=View.VISIBLE)
		return	false;
			else
		return	ch_confirm.isChecked();
	}

	// shrinks the content area when the button footer is shorter than the fixed button height
	private void handleContentHeight () {
		try {
			if ( numOfUsedButton != 0 ){

				final Rect buttonsRect = new Rect();
				llButtonsFooter.getHitRect(buttonsRect);
				// The footer's actual height in pixels, taken from its hit rectangle.
				int toCrop = buttonsRect.height();
				int fixButtonHeight = mContext.getResources().getDimensionPixelSize( R.dimen.dialog_button_height );
				int cropValue = fixButtonHeight - toCrop;

				int padding = oUtility.convertValue(2);
				// Example: a 48 px fixed height and a 40 px footer give a cropValue of 8. If
				// padding is 4, a 300 px content area is set to 292 px. A difference at or below
				// padding, or a footer at least as tall as the fixed height, leaves the content
				// alone.
				if ( cropValue > padding ) {
					Rect rectangle = new Rect();
					flContent.getHitRect(rectangle);
					int toSet = rectangle.height() - cropValue;

					// Writes into flContent's existing params, so params set through
					// SetLayoutParameters are changed in place.
					ViewGroup.LayoutParams lp = flContent.getLayoutParams();
					lp.height = toSet;
					flContent.setLayoutParams(lp);
				}
			}
		} catch ( Exception e ) {
		}
	}
}
