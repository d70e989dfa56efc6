/*
 * Builds the home screen: a footer and login button, an event carousel, a promotion carousel that
 * ends with a "special of the day" page, and a hidden seven-page week view of those specials.
 * initView wires the fixed buttons and then fills each ViewPager from application-wide lists and
 * from SharedPreferences keys named "SOD1" to "SOD7" plus a suffix. Images load through
 * BitmapWorkerTask, which calls back into onFinish to hide each page's spinner. The two SOD pagers
 * share the indicator groups and the viewPagerSOD field, which the all-week and back buttons use
 * to swap which pager and which dot row is visible.
 */
package com.gallavex.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.gallavex.R;
import com.gallavex.adapter.AsyncTaskFinish;
import com.gallavex.adapter.BitmapWorkerTask;
import com.gallavex.adapter.MyPageChangeListener;
import com.gallavex.adapter.ViewPagerAdapter;
import com.gallavex.event.EventActivity;
import com.gallavex.event.RecyclingImageView;
import com.gallavex.model.Event;
import com.gallavex.model.Model;
import com.gallavex.model.Promotion;
import com.gallavex.util.Utils;
import com.gallavex.weibo.LoggedWeiboListener;
import com.gallavex.ws.BaiduPushNotificationRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the image-loading callback for BitmapWorkerTask (through AsyncTaskFinish) and as the
 * Weibo login listener, so both async loads and login results end up refreshing views held here.
 */
public class StartActivity extends WeiboLoginActivity implements AsyncTaskFinish<Model>, LoggedWeiboListener {

	/**
	 * Dot-indicator row for the promotion pager; hidden while the all-week SOD pager is shown and
	 * restored by the back button.
	 */
	private ViewGroup group;
	/**
	 * Dot-indicator row for the all-week SOD pager, always filled with seven dots; its visibility
	 * is swapped with that of group.
	 */
	private ViewGroup groupAllWeek;
	/**
	 * Assigned in setupSODAllWeekAdapter, which runs before any SOD button can be clicked, so the
	 * click handlers that toggle it find it set.
	 */
	private ViewPager viewPagerSOD;
    private LinearLayout loginBtn;
    /**
     * Created on first use by getViewPagerLayoutParams, then reused: one instance is given to
     * every promotion image and item layout, so changing it changes all of them.
     */
    private RelativeLayout.LayoutParams viewPagerLayoutParams;
    /**
     * Created on first use by getViewPagerBackSideLayoutParams and shared by the SOD,
     * promotion-detail and week-day views.
     */
    private RelativeLayout.LayoutParams viewPagerBackSideLayoutParams;

	@Override
	protected void initView() {
		// The layout must be inflated before any findViewById below, or those lookups return null.
		setContentView(R.layout.activity_start);
        MyApplication.getInstance().removeActivity(this);
        // layout pre-define click event.
        loginBtn = (LinearLayout)findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                loginOrOut(StartActivity.this, true);
            }
        });
        findViewById(R.id.layoutFooterAllmenu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	startActivity(new Intent(StartActivity.this.mContext,MenuActivity.class));
            }
        });
        findViewById(R.id.layoutFooterCoupon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	startActivity(new Intent(StartActivity.this.mContext,CouponActivity.class));
            }
        });
        LinearLayout storeLocator = (LinearLayout)findViewById(R.id.storeLocatorLayout);
        storeLocator.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	startActivity(new Intent(StartActivity.this,StoreLocationActivity.class));
            }
        });
        if (Utils.isCnLocale(this)) { // language is CN
            // Swaps in the localized look of the store-locator child and the login label; the
            // children at index 1 are assumed to be a LinearLayout and a TextView, or the casts
            // throw.
            Utils.updateButton(
            		mContext, 
            		(LinearLayout)storeLocator.getChildAt(1), 
            		(TextView)loginBtn.getChildAt(1));
        }
        // Events first, then the promotion pages followed by the SOD page, then push registration.
        initEventViewPager();
        initPromotionAndSodViewPager();
        startBaiduPushService();
    }
    
    /*
        Event ViewPager
     */
    private void initEventViewPager() {
        // Event pages are built into this list and handed to the adapter at the end; the list is
        // never empty, because the default images fill it when there are no events.
        final List<View> eventViewList = new ArrayList<View>();
    	ViewPager viewPagerEvent = (ViewPager)findViewById(R.id.eventViewPager);
        final Iterator<Event> itr = MyApplication.getInstance().getEvents().iterator();
        // With no events from the application, three built-in drawables are shown instead; those
        // pages get no spinner and no click handler.
        if (!itr.hasNext()) {
            setDefaultEventViews(eventViewList);
        } else {
        	while (itr.hasNext()) {
                final Event event = itr.next();
                RelativeLayout eventItemLayout = new RelativeLayout(mContext);
                eventItemLayout.setLayoutParams(Utils.getFillParentLayoutParams());
                final ImageView eventImage = new RecyclingImageView(mContext);
                eventImage.setLayoutParams(Utils.getFillParentLayoutParams());
                
                // asynchronous load image for better performance.
                new BitmapWorkerTask(mContext, eventImage,"event",this).run(event.getImage());
                // The spinner is added before the image so it is child 0 of the page; onFinish
                // relies on that index to find it and hide it.
                ProgressBar progressBar = new ProgressBar(mContext);// loading...
                progressBar.setLayoutParams(Utils.getWrapContentLayoutParams());
                
                eventItemLayout.addView(progressBar);
                eventItemLayout.addView(eventImage);
                eventViewList.add(eventItemLayout);
                
                eventItemLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The click uses whatever the image view's background holds; if the
                        // conversion returns null (for example, the image has not arrived yet),
                        // the tap does nothing.
                        Bitmap img = Utils.drawableToBitmap(eventImage.getBackground());
                        if (img != null) {
                            synchronized (img) {
                                // The bitmap is saved under the event id, and the current event is
                                // stored before EventActivity starts, so that screen can find
                                // both.
                                Utils.saveBitmapToSDCard(mContext, img, "event", String.valueOf(event.getEid()));
                                MyApplication.getInstance().setCurrEvent(event);
                                startActivity(new Intent(StartActivity.this, EventActivity.class));
                            }
                        }
                    }
                });
            }
        }
        viewPagerEvent.setAdapter(new ViewPagerAdapter(eventViewList));
    }
    /*
        Promotion & Special of Day ViewPager
     */
    private void initPromotionAndSodViewPager() {
    	// Promotion pages are added first, so the SOD page appended by initSODViewPager is always
    	// the last page of the same pager.
    	List<View> promotionPages = new ArrayList<View>();
    	// init promotion view pager. 首先要初始化List<View>.
    	promotionPages = initPromotionViewPager(promotionPages);
        // init special of the day view pager.SOD--Special Of the Day(今日特价)
        initSODViewPager(promotionPages);
	}
    
	/**
     * Special of the Day View
     */
    private List<View> initSODViewPager(List<View> pages) {
        // SOD data.
        RelativeLayout sodItemLayout = new RelativeLayout(mContext);
        sodItemLayout.setLayoutParams(getViewPagerBackSideLayoutParams());
        final View sod = getLayoutInflater().inflate(R.layout.sod, null);
        sod.setLayoutParams(getViewPagerBackSideLayoutParams());
        ImageView icon = (ImageView)sod.findViewById(R.id.icon);
        String sodDayOfWeek = "SOD";
        // Calendar numbers Sunday as 1 to Saturday as 7; this maps Monday to 1 through Saturday to
        // 6 and Sunday to 7, e.g. Tuesday 3 becomes 2 and selects the "SOD2" keys.
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek > Calendar.SUNDAY)
        	dayOfWeek -= 1;
        else
        	dayOfWeek = 7;
        sodDayOfWeek += dayOfWeek;
		// A day with no stored title shows "Ham", and one with no stored visual falls back to
		// "ham.png".
		String title = preferences
				.getString(sodDayOfWeek + "Title",
						"Ham");
		((TextView)sod.findViewById(R.id.title))
		.setText(title);
		String visual = preferences
				.getString(sodDayOfWeek + "Visual",
						"ham.png");
		int taxoId = preferences.getInt((sodDayOfWeek + "TaxoId"),0);//取打开APP时的日付信息对应的SOD
		int productId = preferences.getInt((sodDayOfWeek + "ProductId"),0);
		// Today's ids are copied under fixed keys; the click below passes those key names as
		// extras, not the ids themselves.
		preferences.edit().putInt("currentSODTaxoId",taxoId).commit();
		preferences.edit().putInt("currentSODProductId",productId).commit();
        try {
			// If the image cannot be read, the exception is only printed and the icon keeps its
			// layout default.
			icon.setImageBitmap(Utils.readImage(visual, mContext));
		} catch (IOException e) {
			e.printStackTrace();
		}
        sod.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, MenuActivity.class);
                intent.putExtra("isFromHomeSOD",true);
                intent.putExtra("taxo", "currentSODTaxoId");
                intent.putExtra("product", "currentSODProductId");
                startActivity(intent);
			}
		});
        sodItemLayout.addView(sod);
        pages.add(sodItemLayout);
        
        // One dot per page, promotions plus the SOD page, e.g. two promotions give three dots;
        // MyPageChangeListener receives the array to track the selected page.
        ImageView[] imageViews = new ImageView[pages.size()];
        group = (ViewGroup)findViewById(R.id.viewPagerIndicatorLayout01);
        for (int i = 0; i < pages.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageViews[i] = imageView;
            group.addView(imageView);
        }
        final ViewPager viewPagerPromotion = (ViewPager)findViewById(R.id.viewPagerPromotion);
        viewPagerPromotion.setAdapter(new ViewPagerAdapter(pages));
        // point indicator
        viewPagerPromotion.setOnPageChangeListener(new MyPageChangeListener(imageViews));
        
        // "All week" hides the promotion pager and its dots and shows the seven-day SOD pager and
        // its dots.
        View btnViewAllWeek = sod.findViewById(R.id.imageButtonAllWeek);
        btnViewAllWeek.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (viewPagerPromotion != null) {
					viewPagerPromotion.setVisibility(View.GONE);
					viewPagerSOD.setVisibility(View.VISIBLE);
					if (groupAllWeek != null && group != null) {
						groupAllWeek.setVisibility(View.VISIBLE);
						group.setVisibility(View.GONE);
					}
				}
			
			}
		});
        // Builds viewPagerSOD and groupAllWeek, which the all-week handler above reads only once
        // it is clicked.
        setupSODAllWeekAdapter(viewPagerPromotion);
        return pages;
    }

    /**
     * Promotion of Subway View
     */
    private List<View> initPromotionViewPager(List<View> promotionViewList) {
        // Each promotion becomes one page: a spinner, the async-loaded image and a detail panel
        // stacked in one RelativeLayout, with the detail panel added last so it is drawn on top.
        Iterator<Promotion> itr = MyApplication.getInstance().getPromotions().iterator();
        while (itr.hasNext()) {
            final Promotion promotion = itr.next();
            RelativeLayout promotionItemLayout = new RelativeLayout(this);
            final ImageView promotionImage = new RecyclingImageView(mContext);
            promotionImage.setLayoutParams(getViewPagerLayoutParams());
            promotionItemLayout.setLayoutParams(getViewPagerLayoutParams());
            // asynchronous load image for better performance.
            new BitmapWorkerTask(mContext, promotionImage,"promotion",this).run(promotion.getImage());

            // promotion detail layout
            final View promoDetail = getLayoutInflater().inflate(R.layout.promo_detail, null);
            // The detail panel's starting visibility comes from its layout file; the click
            // handlers below only swap it with the image.
            promoDetail.setLayoutParams(getViewPagerBackSideLayoutParams());
            /*增加标题*/
            ((TextView)promoDetail.findViewById(R.id.promo_title)).setText(promotion.getTitle());
            /*增加描述*/
            ((TextView)promoDetail.findViewById(R.id.promo_description)).setText(promotion.getDescription());
            // loading... 读取中...
            ProgressBar progressBar = new ProgressBar(mContext);
            // Added first so it is child 0, the index onFinish checks to hide it once the image
            // has loaded.
            progressBar.setLayoutParams(Utils.getWrapContentLayoutParams());

            promotionItemLayout.addView(progressBar);
            promotionItemLayout.addView(promotionImage);
            promotionItemLayout.addView(promoDetail);
            promotionViewList.add(promotionItemLayout);

            promotionImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    promotionImage.setVisibility(View.GONE);
                    promoDetail.setVisibility(View.VISIBLE);
                };
            });
            // The back button has its own listener, so a tap there flips the panel back to the
            // image instead of reaching the panel's listener, which opens the menu.
            promoDetail.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    promoDetail.setVisibility(View.GONE);
                    promotionImage.setVisibility(View.VISIBLE);
                };
            });
            promoDetail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(StartActivity.this, MenuActivity.class));
                };
            });
        }
        // The same list passed in is returned with the promotion pages appended, not a copy.
        return promotionViewList;
    }
    
	/**
	 * Builds seven week-day pages from the "SOD1" to "SOD7" preference keys, marks today's page,
	 * and installs the pager and its seven dots.
	 */
	private void setupSODAllWeekAdapter(final ViewPager viewPagerPromotion) {
		ArrayList<View> sodViewList = new ArrayList<View>();
		int[] dayId = {R.string.monday,R.string.tuesday,R.string.wednesday,R.string.thursday,
				R.string.friday,R.string.saturday,R.string.sunday};
		// Zero-based Monday index to match dayId and j: Sunday is 6, otherwise DAY_OF_WEEK minus
		// MONDAY, e.g. Wednesday 4 minus 2 gives 2.
		int whichDay;
		if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			whichDay = 6;
		else
			whichDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
        for (int j = 0; j < 7; j++) {
        	// j counts from 0, so page j reads the keys for day j + 1, the same numbering
        	// initSODViewPager uses for today.
        	final String whichSODDay = "SOD" + (j + 1) ;
        	RelativeLayout sodItemLayout = new RelativeLayout(mContext);
	        sodItemLayout.setLayoutParams(getViewPagerBackSideLayoutParams());
	        
	        final View sod_item = getLayoutInflater().inflate(R.layout.sod_item, null);
	        sod_item.setLayoutParams(getViewPagerBackSideLayoutParams());
	        /*增加星期*/
	        ((TextView)sod_item.findViewById(R.id.day)).setText(getResources().getString(dayId[j]));
	        /*增加标题*/
	        ((TextView)sod_item.findViewById(R.id.title))
	        .setText(preferences
					.getString(whichSODDay + "Title",
							"Ham"));
			// The click listener is set inside the try after readImage, so a day whose image fails
			// to load gets neither an image nor a click handler.
			try {
				ImageView sodImage = (ImageView)sod_item.findViewById(R.id.icon);
				// A missing visual key reads as an empty string here rather than "ham.png"; what
				// readImage does with it is up to Utils.
				sodImage.setImageBitmap(Utils.readImage(preferences
						.getString(whichSODDay + "Visual",
								""), mContext));
				sodImage.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
		                Intent intent = new Intent(StartActivity.this.mContext, MenuActivity.class);
		                intent.putExtra("isFromHomeSOD",true);
		                // As on the home SOD page, the extras name preference keys for that day
		                // rather than holding the ids.
		                intent.putExtra("taxo", whichSODDay + "TaxoId");
		                intent.putExtra("product", whichSODDay + "ProductId");
		                startActivity(intent);
					}
				});
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Only today's page shows the "subofday" marker.
			if (j == whichDay)
				sod_item.findViewById(R.id.subofday).setVisibility(View.VISIBLE);	
			View btnBackPromo = sod_item.findViewById(R.id.imageButtonBack);  
			btnBackPromo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					// Reverses the all-week toggle: the promotion pager and its dots return and
					// the SOD pager and its dots hide.
					if (groupAllWeek != null && group != null) {
						group.setVisibility(View.VISIBLE);
						groupAllWeek.setVisibility(View.GONE);
					}
					viewPagerPromotion.setVisibility(View.VISIBLE);
					viewPagerSOD.setVisibility(View.GONE);
				};
			});
			sodItemLayout.addView(sod_item);
			sodViewList.add(sodItemLayout);
        }
		viewPagerSOD = (ViewPager)findViewById(R.id.viewPagerSOD);
        viewPagerSOD.setAdapter(new ViewPagerAdapter(sodViewList));
        // The SOD list always has seven pages, so there are always seven dots here.
        ImageView[] imageSODViews = new ImageView[sodViewList.size()];
        
        groupAllWeek = (ViewGroup)findViewById(R.id.viewPagerIndicatorLayout02);
        for (int i = 0; i < sodViewList.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageSODViews[i] = imageView;
            groupAllWeek.addView(imageView);
        }
        // point indicator
        viewPagerSOD.setOnPageChangeListener(new MyPageChangeListener(imageSODViews));
	}

	/*
	    Other Handling.
	 */
    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls see it, then hands it to the push
        // notification runner.
        setIntent(intent);
        new BaiduPushNotificationRunner(mContext).execute(intent);
    }
    protected void onResume() {
        super.onResume();
        // The login button is refreshed each time the screen returns to the front, since login
        // state may have changed elsewhere.
        Utils.invalidateLoginBtn(mContext, loginBtn);
    }

	/**
	 * Implements method of interface "AsyncTaskFinish".
	 */
	public void onFinish(String modelName, String action, Object callback) {
		// Only event and promotion image loads have spinners to hide; other model names are
		// ignored.
		if (modelName.equals("event") || modelName.equals("promotion")) {
			if (callback instanceof ImageView) {
				ImageView img = (ImageView)callback;
				if (img.getParent() instanceof RelativeLayout) {
					RelativeLayout layout = (RelativeLayout)img.getParent();
					// Relies on the spinner having been added as child 0 of the image's parent in
					// both page builders; otherwise nothing is hidden.
					if (layout.getChildAt(0) instanceof ProgressBar) {
						layout.getChildAt(0).setVisibility(View.GONE);
					}
				}
			}
		}
	}

    /**
     * Picks a fixed pixel size for known screen widths, e.g. 720 wide gives 676 by 465; any other
     * width falls back to wrap-content with 14 dp side margins.
     */
    private RelativeLayout.LayoutParams getViewPagerLayoutParams() {
        if (viewPagerLayoutParams == null) {
        	switch (Utils.getScreenWidthPixels(mContext)) {
        	case 540:
        		viewPagerLayoutParams = new RelativeLayout.LayoutParams(480,306);
        		break;
        	case 720:
        		viewPagerLayoutParams = new RelativeLayout.LayoutParams(676,465);
        		break;
        	case 480:
        		viewPagerLayoutParams = new RelativeLayout.LayoutParams(451,287);
        		break;
        	case 768:
        		viewPagerLayoutParams = new RelativeLayout.LayoutParams(720,495);
        		break;
        	case 320:
        		viewPagerLayoutParams = new RelativeLayout.LayoutParams(300,191);
        		break;
        	case 1080:
        		viewPagerLayoutParams = new RelativeLayout.LayoutParams(1007,642);
        		break;
        	default:
                viewPagerLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int px = Utils.dip2px(mContext, 14);
                viewPagerLayoutParams.setMargins(px, 0, px, 0);
        		break;
        	}
            // Centering is added once, when the params are created, for every width branch
            // including the default.
            viewPagerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        return viewPagerLayoutParams;
    }

    /**
     * Full-width sizes for 1080, 720 and 768 pixel screens, e.g. 720 by 459 on a 720 screen; any
     * other width wraps its content.
     */
    private RelativeLayout.LayoutParams getViewPagerBackSideLayoutParams() {
    	if (viewPagerBackSideLayoutParams == null) {
        	switch (Utils.getScreenWidthPixels(mContext)) {
        	case 1080:
        		viewPagerBackSideLayoutParams = new RelativeLayout.LayoutParams(1080, 653);
        		break;
        	case 720:
        		viewPagerBackSideLayoutParams = new RelativeLayout.LayoutParams(720, 459);
        		break;
        	case 768:
        		viewPagerBackSideLayoutParams = new RelativeLayout.LayoutParams(768, 459);
        		break;
        	default:
                viewPagerBackSideLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        		break;
        	}
    		viewPagerBackSideLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	}
        return viewPagerBackSideLayoutParams;
    }
    
    private void setDefaultEventViews(List<View> eventViewList) {
        // Static Event data.
        int eventIds[] = new int[] { R.drawable.event_1, R.drawable.event_2, R.drawable.event_3 };
        // Three fixed pages, each FIT_CENTER scaled, used only when the application has no events.
        for (int eventDrawableId : eventIds) {
            ImageView eventImage = new ImageView(mContext);
            eventImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            eventImage.setImageResource(eventDrawableId);
            eventViewList.add(eventImage);
        }
    }
    
    private void startBaiduPushService() {
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // The push API key comes from the manifest meta-data entry "baidu.push.apikey".
            String apiKey = ai.metaData.getString("baidu.push.apikey");
            PushManager.startWork(StartActivity.this, 0, apiKey);
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught; the failure is printed and the push service is not
            // started.
            e.printStackTrace();
        }
    }

    public void onComplete() {
    		 // The null checks let a login result that arrives before initView has set up the
    		 // button, or when no context is set, pass without effect.
    		 if (mContext != null && loginBtn != null) {
    			Utils.invalidateLoginBtn(mContext, loginBtn, true);
    		 }
    }
}
