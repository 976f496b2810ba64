/*
 * Displays one notification with a title, a description, an optional web image and a single action
 * button. newInstance packs five strings into the argument bundle, onCreate copies them into
 * fields, and onCreateView binds those fields to the inflated views. The fields are therefore only
 * filled once onCreate has run. The action code, one of the strings "0" to "3", decides both the
 * button label and what a click does: close the screen through finish(), or open the action data
 * as a URI.
 */
package com.obrono.UI.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aos.aosboxpro.R;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ImageLoaderUtil;
import com.obrono.gcloudbackup.BaseFragment;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class FullNotificationFrag extends BaseFragment {

    private static final String ARG_description = "description";
    private static final String ARG_title = "title";
    private static final String ARG_imageURL = "imageURL";
    private static final String ARG_action = "action";
    private static final String ARG_actionData = "ctionData";
    private static final String ARG_icon_link = "icon_link";

    //Actions A0-A3
    private static final String Action_NONE = "0";
    /**
     * Codes are compared as strings in both switches. Any other value gets the OK label, and a
     * click on it does nothing.
     */
    private static final String Action_OK = "1";
    private static final String Action_DOWNLOAD = "2";
    private static final String Action_MoreDetails = "3";


    //Element Views
    private TextView mNotificationTitle;
    private TextView mNotificationDescription;
    private ImageView mNotificationImageView;
    private Button mNotificationActionButton;


    //Actual Data
    private String notificationDescription;
    private String notificationTitle;
    /**
     * The empty default is replaced in onCreate by whatever the bundle holds, so a null imageURL
     * passed to newInstance ends up here as null.
     */
    private String notificationImageUrl = "";
    private String notificationAction = "";
    private String notificationActionData = "";


    private OnFragmentInteractionListener mListener;

    public FullNotificationFrag() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FullNotificationFrag.
     */
    public static FullNotificationFrag newInstance(String title, String description, String imageURL, String action, String actionData) {
        // Pass "" rather than null for imageURL, and a non-null action. onCreateView calls equals
        // on the URL, and both switches on the action throw NullPointerException on null.
        FullNotificationFrag fragment = new FullNotificationFrag();

        Bundle args = new Bundle();

        args.putString(ARG_title, title);
        args.putString(ARG_description, description);
        args.putString(ARG_imageURL, imageURL);
        args.putString(ARG_action, action);
        args.putString(ARG_actionData, actionData);

        // The values travel in the argument bundle, so the framework can restore them when it
        // recreates the fragment through the empty constructor.
        fragment.setArguments(args);
        Log.i("", "Fragment Constructor called");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: empty URL, action and data, and a null
        // title and description. The empty action then yields the OK label and a click with no
        // effect.
        if (getArguments() != null) {
            notificationTitle = getArguments().getString(ARG_title);
            notificationDescription = getArguments().getString(ARG_description);
            notificationImageUrl = getArguments().getString(ARG_imageURL);
            notificationAction = getArguments().getString(ARG_action);
            notificationActionData = getArguments().getString(ARG_actionData);
        }
        Log.i("", "Fragment Replaced");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_full_notification, container, false);
        mNotificationTitle = (TextView) v.findViewById(R.id.tv_notification_title);
        mNotificationDescription = (TextView) v.findViewById(R.id.tv_notification_description);
        mNotificationActionButton = (com.rey.material.widget.Button) v.findViewById(R.id.btn_nc_fullNotificationActionBtn);

        mNotificationTitle.setText(notificationTitle);
        mNotificationDescription.setText(notificationDescription);
        mNotificationImageView = (ImageView) v.findViewById(R.id.iconView);
        mNotificationActionButton.setText(defineNotificationActionButtonText(notificationAction));


        mNotificationActionButton.setOnClickListener(fullNotificationClickListener);

        //Code to handle the loading of the images from the web
        if(!notificationImageUrl.equals("")) {

            // For a non-empty URL the image loads through ImageLoaderUtil with the default
            // options. The listener also sets the returned bitmap on the same view once loading
            // completes.
            ImageLoaderUtil.setImage(mContext, mNotificationImageView,notificationImageUrl, ImageLoaderUtil.getDefaultDisplayImageOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    mNotificationImageView.setImageBitmap(loadedImage);
                }
            });
        } else
        {
            // For an empty URL, the built-in information icon is shown with a fixed tint instead
            // of a remote image.
            mNotificationImageView.setImageResource(R.drawable.ic_information_notification);
            mNotificationImageView.setColorFilter(Color.parseColor("#006600"));

        }
        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Starts from the OK label so that unknown codes keep it. For example, "2" maps to the
     * download string and "3" to the learn-more string, while "0" and "1" both stay OK.
     */
    private String defineNotificationActionButtonText(String notificationAction) {
        String buttonText = getString(R.string.general_OK);
        switch (notificationAction) {
            case Action_NONE:
                buttonText = getString(R.string.general_OK);
                break;
            case Action_OK:
                buttonText = getString(R.string.general_OK);
                break;
            case Action_DOWNLOAD:
                buttonText = getString(R.string.general_download);
                break;
            case Action_MoreDetails:
                buttonText = getString(R.string.learn_more);
                break;
        }

        return buttonText;
    }

    /**
     * Codes "0" and "1" both end up here and close the screen through finish().
     */
    private void handleOKorDONEAction() {
        finish();
    }

    /**
     * Opens actionData with an ACTION_VIEW intent, so the system picks a handler for the URI. A
     * null or empty value makes the button do nothing.
     */
    private void handleDownloadAction(String actionData) {
        if(!GSUtilities.isNullOrEmpty(actionData)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionData));
            startActivity(intent);
        }
    }

    /**
     * Behaves the same as handleDownloadAction; the two actions differ only in the label that
     * defineNotificationActionButtonText gives the button.
     */
    private void handleMoreDetailsAction(String actionData) {
        if(!GSUtilities.isNullOrEmpty(actionData)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionData));
            startActivity(intent);
        }
    }

    /**
     * Dispatches on the same codes as defineNotificationActionButtonText, which keeps the label
     * and the click behaviour matched.
     */
    View.OnClickListener fullNotificationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (notificationAction) {
                case Action_NONE:
                    handleOKorDONEAction();
                    break;
                case Action_OK:
                    handleOKorDONEAction();
                    break;
                case Action_DOWNLOAD:
                    handleDownloadAction(notificationActionData);
                    break;
                case Action_MoreDetails:
                    handleMoreDetailsAction(notificationActionData);
                    break;
            }
        }

    };


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
