/*
 * Shows a promotional offer in a custom material dialog and sends its button either to the
 * earn-more-space screen or to a billing purchase. The caller sets the offer with setDynamicOffer
 * and then calls build, which installs the layout and registers this object as the build-done
 * callback. That callback binds the views, wires clicks to onClick and fills the title,
 * description, button text and image from the offer. The offer must be set before build, because
 * the callback reads it without a null check.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.obrono.Entity.DynamicOffer;
import com.obrono.UI.Activity.EarnMoreSpaceActivity;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.ImageLoaderUtil;
import com.obrono.customview.HTMLTextView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;

public class DynamicOfferDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, View.OnClickListener {
    private Button btnAction;
    private ImageView imgClose, imgOfferContent;
    private HTMLTextView tvTitle, tvDesc;
    private DynamicOffer dynamicOffer;
    /**
     * Kept as a plain Activity so onClick can cast it to BaseActivity and reach its billingHelper,
     * which means the dialog needs a BaseActivity host.
     */
    private Activity activity;

    public DynamicOfferDialog(FragmentActivity context) {
        super(context);
        activity = context;
    }

    public DynamicOfferDialog setDynamicOffer(DynamicOffer dynamicOffer) {
        this.dynamicOffer = dynamicOffer;
        return this;

    }

    @Override
    public MaterialDialog build() {

        // The layout must be registered, with this object as callback, before super.build, because
        // the parent build is what triggers onMaterialDialogBuildDone.
        this.setCustomView(R.layout.dialog_dynamic_offer_layout, this);

        super.build();

        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {


        // Sets the dialog's content margin to zero so the custom layout is not inset.
        dialog.contentMargin(0);

        imgClose = (ImageView) findViewById(R.id.ic_close);
        imgOfferContent = (ImageView) findViewById(R.id.img_content);
        tvTitle = (HTMLTextView) findViewById(R.id.tv_offer_title);
        tvDesc = (HTMLTextView) findViewById(R.id.tv_offer_desc);
        btnAction = (com.rey.material.widget.Button) findViewById(R.id.btn_action);
        btnAction.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        handleOfferData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ic_close) {
            dismiss();
        } else if (v.getId() == R.id.btn_action) {
            // An action of -1 and any action other than the earn-free-space ordinal both buy the
            // offer's plan product. Only the earn-free-space action dismisses the dialog and opens
            // the earn-more-space screen.
            if (dynamicOffer.getAction() != -1)
                if (dynamicOffer.getAction() == DynamicOffer.Actions.EarnFreeSpaceAction.ordinal()) {
                    dismiss();
                    EarnMoreSpaceActivity.start(mContext);
                } else {
                    ((BaseActivity) activity).billingHelper.purchaseItem(((BaseActivity) activity).billingHelper.getProductDetails(dynamicOffer.getPlanProductID()));
                }
            else {
                ((BaseActivity) activity).billingHelper.purchaseItem(((BaseActivity) activity).billingHelper.getProductDetails(dynamicOffer.getPlanProductID()));
            }

        }


    }

    private void handleOfferData() {

        tvTitle.setText(dynamicOffer.getOfferTitle());
        tvDesc.setText(dynamicOffer.getOfferDescription());
        btnAction.setText(dynamicOffer.getButtonText());
        // The image loads asynchronously, and the listener puts the bitmap into the view once
        // loading completes.
        ImageLoaderUtil.setImage(mContext, imgOfferContent, dynamicOffer.getOfferImage(), ImageLoaderUtil.getDefaultDisplayImageOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                imgOfferContent.setImageBitmap(loadedImage);

            }
        });
    }
}
