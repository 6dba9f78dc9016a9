/*
 * Compound menu button that inflates the menu_button layout into itself and stretches it to full
 * width. Setters fill the icon, title and description views. setDescriptionVisibility also
 * switches the title between a large bold and a normal style.
 */
package lornetor.fingerprintlovetest;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuButtonView extends LinearLayout {
		
		/**
		 * Root of the inflated layout; the child views are looked up from it once in initView.
		 */
		private LinearLayout mainView;
		
		private ImageView imageIv;
		private TextView titleTv;
		private TextView descriptionTv;

		public MenuButtonView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}
		
		private void initView(Context context) {
			// this
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a root, so the layout's own root is returned and then added
			// explicitly.
			mainView		= (LinearLayout) inflater.inflate(R.layout.menu_button, null);
			addView(mainView);
			
			// Parameters generated by this LinearLayout during addView, so the cast holds; only
			// the width is changed, so the height keeps its wrap-content default.
			LinearLayout.LayoutParams lp	= (LayoutParams) mainView.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			
			mainView.setLayoutParams(lp);
			
			// children
			imageIv			= (ImageView) mainView.findViewById(R.id.menu_button_image_iv);
			titleTv			= (TextView) mainView.findViewById(R.id.menu_button_title_tv);
			descriptionTv	= (TextView) mainView.findViewById(R.id.menu_button_text_tv);
		}
		
		public void setIconImageResId(int resId) {
			imageIv.setImageResource(resId);
		}
		
		public void setTitleResId(int resId) {
			titleTv.setText(resId);
		}
		
		public void setTitleString(String title) {
			titleTv.setText(title);
		}
		
		public void setTextResId(int resId) {
			descriptionTv.setText(resId);
		}
		
		/**
		 * With GONE the title becomes 22dip bold. Every other value gives 18dip in the default
		 * typeface.
		 */
		public void setDescriptionVisibility(int visibility) {
			descriptionTv.setVisibility(visibility);
			
			if ( visibility == GONE ) {
				titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
				titleTv.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				titleTv.setTypeface(Typeface.DEFAULT);				
			}
		}
		
	}
