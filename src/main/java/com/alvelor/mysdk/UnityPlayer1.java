/*
 * Extends UnityPlayer to restyle its soft-input i instance for a chat mode and to report keyboard
 * events through AndroidToUnity. Each showSoftInput call resets both flags and builds a new i on
 * the UI thread. It stores that i in _dialog and in the superclass field b. When backgroundColor
 * is 100, it moves the i's EditText into an inflated layout_keyboard bar with biaoqing and send
 * buttons, all sized from the screen width. The _chat flag set there decides whether
 * reportSoftInputStr sends KeyboardEnter or defers to the superclass.
 */
package com.alvelor.mysdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrato.sdkjc.AndroidToUnity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.i;

import java.lang.reflect.Field;

public class UnityPlayer1 extends UnityPlayer {

    /**
     * Holds the newest i built by showSoftInput; the click handlers read it when pressed instead
     * of keeping their own reference.
     */
    private i _dialog;
	/**
	 * Flipped by each biaoqing press and reset to false by each showSoftInput call.
	 */
	private boolean _emojiOpen = false;
	/**
	 * True only after the chat layout has been built; it selects the interception branch in
	 * reportSoftInputStr.
	 */
	private boolean _chat = false;

	public UnityPlayer1(ContextWrapper contextWrapper) {
		super(contextWrapper);
	}

    /**
     * Looks the resource up by name at runtime through getIdentifier, which returns 0 when no
     * drawable of that name exists in the app package.
     */
    public static int getDrawableId(Context context, String name)  
    {  
      return context.getResources().getIdentifier(name, "drawable",  
        context.getPackageName());  
    }  

    /**
     * Used to inflate layout_keyboard here and activity_splash in UnitySplashSDK; it returns 0
     * when the name is not found.
     */
    public static int getLayoutId(Context context, String name)  
    {  
      return context.getResources().getIdentifier(name, "layout",  
        context.getPackageName());  
    }  

	/**
	 * In chat mode, only a confirmed submit is replaced: non-null text, type 1 and not cancelled.
	 * It becomes a KeyboardEnter "true" message, and the text itself is not passed on. For
	 * example, the send button calls (content, 1, false), which yields KeyboardEnter. Every other
	 * case goes to the superclass.
	 */
	protected void reportSoftInputStr(String text, int type, boolean cancelled)  
	  {  
		if (_chat){
			if ( text != null && type==1 && (!cancelled)) {
				AndroidToUnity.instance().SendSDKMessage("KeyboardEnter", "true");
			}else{
				super.reportSoftInputStr(text,type,cancelled);
			}
		}else{
			super.reportSoftInputStr(text,type,cancelled);
		}
	}

	protected void showSoftInput(final String text, final int backgroundColor,
	 		final boolean multiline, final boolean hideInputField,
			final boolean completeImmediately,boolean hideInputBackGroundImage,
			final String textIndent) {  

		// Both flags are cleared before the UI-thread work is queued, so a non-chat call made
		// after a chat one stops the interception.
		_chat = false;

		_emojiOpen = false;
	  // Keeps a reference to the player, because inside the Runnable "this" is the Runnable.
	  final UnityPlayer1 player = this;
	  currentActivity.runOnUiThread(new Runnable()  
	  {  
	    public void run()  
	    {  
	      // 100 marks the chat keyboard, which is shown with a transparent background
	      int backgroundAlpha = backgroundColor;
	      if(backgroundColor == 100){
	      	backgroundAlpha = 0;
		  }

	      i   Dialog = new i(currentActivity, player, text, backgroundAlpha,
	        multiline, hideInputField, completeImmediately, textIndent);
		  // Stored before the listeners are attached, so the send, biaoqing and dismiss code below
		  // all reach this instance.
		  _dialog = Dialog;

		  // register the dialog in UnityPlayer's private field "b"
		  try{
			  // getSuperclass resolves to UnityPlayer. A lookup or access failure is only printed,
			  // and the i is still shown.
			  Field field = UnityPlayer1.class.getSuperclass().getDeclaredField("b");
			  field.setAccessible(true);
			  field.set(player,Dialog);
		  }catch (NoSuchFieldException e){
			  e.printStackTrace();
		  }catch (IllegalAccessException e){
			  e.printStackTrace();
		  }catch (IllegalArgumentException e){
			  e.printStackTrace();
		  }

		  EditText editText = (EditText) Dialog.findViewById(1057292289);
		  int selectionLength = 0;
		  // This also catches a null field. The cursor goes to the end of the text.
		  try{
			  String currentText = editText.getText().toString();
			  selectionLength = currentText.length();
			  // For example, "hello" has length 5, so the cursor is placed after the last
			  // character.
			  editText.setSelection(selectionLength);
		  }catch (Exception e){
			  e.printStackTrace();
		  }


	      // Only the value 100 enters chat mode. _chat is set here on the UI thread, so
	      // interception starts only once this block runs.
	      if(backgroundColor == 100)
		  {

			  _chat = true;

			  DisplayMetrics dm = getResources().getDisplayMetrics();
			  int screenWidth = dm.widthPixels;
			  int screenHeight = dm.heightPixels;

			  float virtualResWidth = 640;
			  // Sizes below are written against a 640-unit width and scaled by this float ratio.
			  // For example, a 1080 px screen gives 1.6875, so the image is 1080 wide and 151 high
			  // (90 × 1.6875 = 151.875, truncated).
			  float widthRatio = screenWidth/virtualResWidth;

			  editText.setTextSize(14);
			  editText.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			  editText.setTextColor(Color.parseColor("#FFFFFFFF"));
			  editText.setHintTextColor(Color.parseColor("#00FFFFFF"));

			  RelativeLayout GameRelativeLayout = (RelativeLayout)editText.getParent();
	      	  Button closeButton = (Button)Dialog.findViewById(1057292290);
	      	  closeButton.setVisibility(View.GONE);
			  
			  GameRelativeLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));

			   LayoutInflater SdkInflater = LayoutInflater.from(currentActivity); 
	        
			   View v = SdkInflater.inflate(UnityPlayer1.getLayoutId(currentActivity, "layout_keyboard"), null);  
			   GameRelativeLayout.addView(v);
			   RelativeLayout RootLayout = (RelativeLayout)v;

			   // Children are taken by position, so layout_keyboard must keep the order image,
			   // biaoqing, edit text, send.
			   ImageView SdkImageView = (ImageView)RootLayout.getChildAt(0);
			   Button biaoqing = (Button)RootLayout.getChildAt(1);
			   EditText SdkEditText = (EditText)RootLayout.getChildAt(2);
			   Button SdkSend = (Button)RootLayout.getChildAt(3);

			   RelativeLayout.LayoutParams SdkImageViewParam = (RelativeLayout.LayoutParams)SdkImageView.getLayoutParams();  
			   SdkImageViewParam.width = (int) (virtualResWidth*widthRatio);  
			   SdkImageViewParam.height = (int) (90*widthRatio);
			   SdkImageViewParam.addRule(RelativeLayout.ALIGN_BOTTOM, 1057292289);
			   SdkImageView.setLayoutParams(SdkImageViewParam);

			   // The image's drawable becomes the parent's background and is then cleared from the
			   // view. The ImageView remains only as an anchor for the ALIGN_BOTTOM rules.
			   GameRelativeLayout.setBackground(SdkImageView.getDrawable());
			   SdkImageView.setImageDrawable(null);

			   // The game's field takes on the look of the layout's placeholder EditText, which is
			   // hidden below.
			   editText.setBackground(SdkEditText.getBackground());

			   // These rules name views inside RootLayout, so they only take effect once the field
			   // is moved there.
			   RelativeLayout.LayoutParams GameEditTextParam = (RelativeLayout.LayoutParams)editText.getLayoutParams();
			   GameEditTextParam.addRule(RelativeLayout.RIGHT_OF, biaoqing.getId()); 
			   GameEditTextParam.addRule(RelativeLayout.LEFT_OF, SdkSend.getId()); 
			   GameEditTextParam.setMargins(10,15,10,15);

			   // A view can have only one parent, so it must be detached before addView, or
			   // addView throws IllegalStateException.
			   GameRelativeLayout.removeView(editText);

			   SdkEditText.setVisibility(View.GONE);

			   RootLayout.addView(editText);

			   // For example, 500 × 1.6875 gives 843 px.
			   GameEditTextParam.width = (int) (500*widthRatio);  
			   editText.setLayoutParams(GameEditTextParam);

			   SdkSend.setOnClickListener(new View.OnClickListener()
	      	   {
					   @Override
					   public void onClick(View v)
					   {
						   // Reads _dialog, so the press always acts on the newest dialog.
						   EditText editText = (EditText)_dialog.findViewById(1057292289);
						   // Clears the selection spans before the trimmed text is reported as a
						   // type-1, non-cancelled submit.
						   Selection.removeSelection(editText.getEditableText());
						   String content = editText.getText().toString().trim();
						   reportSoftInputStr(content, 1, false);

					   }
	      		});

			   RelativeLayout.LayoutParams SdkSendParam = (RelativeLayout.LayoutParams)SdkSend.getLayoutParams();  

			   SdkSendParam.addRule(RelativeLayout.ALIGN_BOTTOM, SdkImageView.getId()); 

			   SdkSend.setLayoutParams(SdkSendParam);

			   RelativeLayout.LayoutParams SdkBiaoqingParam = (RelativeLayout.LayoutParams)biaoqing.getLayoutParams();
			   SdkBiaoqingParam.addRule(RelativeLayout.ALIGN_BOTTOM, SdkImageView.getId());
			   SdkBiaoqingParam.bottomMargin = 5;
			   biaoqing.setLayoutParams(SdkBiaoqingParam);
	      		
			   biaoqing.setOnClickListener(new View.OnClickListener()
			   {
				   	@Override
				    public void onClick(View v)
				    {

					   // Sends "true" when the toggle is now open and "false" when it is now
					   // closed, then dismisses the current i.
					   UnityPlayer1.this._emojiOpen = !UnityPlayer1.this._emojiOpen;

					   if(!UnityPlayer1.this._emojiOpen)
					   {
						   AndroidToUnity.instance().SendSDKMessage("KeyboardEmoji", "false");
					   }
					   else
					   {
						   AndroidToUnity.instance().SendSDKMessage("KeyboardEmoji", "true");
					   }
				   		if(UnityPlayer1.this._dialog!=null)
				   		{
							UnityPlayer1.this._dialog.dismiss();
				   		}
				   }
			   });

	        	// Sent only in chat mode, after the layout is built; dismiss and cancel both
	        	// report "close".
	        	AndroidToUnity.instance().SendSDKMessage("KeyboardOpenClose", "open");
	        	UnityPlayer1.this._dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{

		        	@Override
		        	public void onDismiss(DialogInterface dialog) 
		        	{

				         AndroidToUnity.instance().SendSDKMessage("KeyboardOpenClose", "close");

		        	}
	        	});
	        	
	        	
	        	UnityPlayer1.this._dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
		        	@Override
		        	public void onCancel(DialogInterface dialog) 
		        	{

				         AndroidToUnity.instance().SendSDKMessage("KeyboardOpenClose", "close");

		        	}
	        	});

				GameRelativeLayout.setPadding(0, 0, 0, 0);
				Log.v("Unity","屏幕的分辨率： " + screenWidth + "," + screenHeight + ",缩放比：" + widthRatio);

				RelativeLayout.LayoutParams SdkSendSizeParam = (RelativeLayout.LayoutParams)SdkSend.getLayoutParams();  
 				// For example, at a ratio of 1.6875 the send button becomes 156 × 104 px.
 				SdkSendSizeParam.width = (int) (93*widthRatio);  
				SdkSendSizeParam.height = (int) (62*widthRatio);
				SdkSend.setLayoutParams(SdkSendSizeParam);

				RelativeLayout.LayoutParams SdkBiaoqingSizeParam = (RelativeLayout.LayoutParams)biaoqing.getLayoutParams();  
				// Square; for example, 52 × 1.6875 gives 87 px.
				int biaoqingSize = (int) (52*widthRatio);
				SdkBiaoqingSizeParam.width = biaoqingSize;
				SdkBiaoqingSizeParam.height = biaoqingSize;  
				biaoqing.setLayoutParams(SdkBiaoqingSizeParam);

	      }
        
	      // Shown in both modes, after all the chat-mode changes have been applied.
	      Dialog.show();  
	    }  
	  });  
	}  

	/**
	 * Divides by the display density and adds 0.5 before truncating, which rounds positive values
	 * to the nearest integer. For example, 301 px at density 2.0 gives 150.5 + 0.5, so 151.
	 */
	public static int px2dp(float pxValue) {
		final float scale = currentActivity.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

}
