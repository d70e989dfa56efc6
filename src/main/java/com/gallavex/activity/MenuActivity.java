/*
 * Drives a menu screen with three linked parts: a sub-of-the-day panel read from preferences by
 * weekday, a paged row of taxo images, and a product pager whose pages, bullets and fact buttons
 * follow the tapped taxo. Tapping a taxo image rebuilds productsForCurrentTaxo, the product pages
 * and the indicator bullets together through setUpProductDetailsAdapter. ProductPageChangeListener
 * then keeps currentProductId, the bullet row and the visible fact buttons in step as the user
 * swipes. The fact click handler and shareProduct read that shared index. initView fixes the
 * order: the SOD title is set before product pages are built so one page can be badged, and the
 * taxo images exist before the learn-more button is clicked for a visit from home.
 */
package com.gallavex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavex.R;
import com.gallavex.adapter.BouncePageChangeListener;
import com.gallavex.adapter.ViewPagerAdapter;
import com.gallavex.font.ApexNewHeavyItalic;
import com.gallavex.model.Product;
import com.gallavex.util.ProductInfoManager;
import com.gallavex.util.Utils;
import com.gallavex.view.CustomTextView;
import com.gallavex.view.MyTextView;
import com.gallavex.weibo.LoggedWeiboListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MenuActivity extends WeiboShareActivity implements LoggedWeiboListener {
    /**
     * Product pager for the current taxo; set in setUpProductDetailsAdapter and read by the
     * learn-more listener after its performClick has rebuilt it.
     */
    private ViewPager viewPagerDetails;
    private ArrayList<Product> productsForCurrentTaxo = new ArrayList<Product>();
    /**
     * Index into productsForCurrentTaxo; reset to 0 for each new taxo, updated on page selection,
     * and read by the fact buttons and shareProduct, so it must stay below the list size.
     */
    private int currentProductId;
    /**
     * Indicator bullets, one per product page, in page order.
     */
    private ImageView[] imageViews;
    private boolean isFromHomeSOD;
    /**
     * Overwritten in initView by intent extras and used as preference keys, not as values, by the
     * learn-more button.
     */
    private String taxoIdFromHome = "";
    private String productIdFromHome = "";
    private ArrayList<View> list;
    /**
     * Passed to ViewPagerAdapter as the fraction 1/4 = 0.25 and to BouncePageChangeListener as 4.
     */
    private static int MAX_TAXO_SIZE = 4;
    private List<String> taxos;
    protected Object shareContent;

    /**
     * Taxo images in taxo order; the learn-more button indexes this array with a stored taxo id.
     */
    private ImageView[] imageMenus;

    /**
     * Picks today's SOD entries from preferences, numbering days from Monday as 1 to Sunday as 7.
     */
    private void setUpSOD() {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Saturday as 7, so a later day drops by one and Sunday
        // becomes 7; Wednesday (4) gives 3 and reads "SOD3Title" and "SOD3Visual".
        if (dayOfWeek > Calendar.SUNDAY) {
            dayOfWeek--;
        } else
            dayOfWeek = Calendar.SATURDAY;

        ((CustomTextView) findViewById(R.id.textViewSODTitle)).setText(preferences.getString("SOD"
                + dayOfWeek + "Title", "Ham"));

        // Falls back to "ham.png" when no visual is stored for the day, matching the "Ham" default
        // title.
        String visual = preferences.getString("SOD" + dayOfWeek + "Visual",
                "ham.png");
        try {
            ((ImageView) findViewById(R.id.imageViewSub)).setImageBitmap(Utils.readImage(visual,
                    mContext));
        } catch (IOException e) {
            // A failed read only logs, leaving the image view as it was.
            e.printStackTrace();
        }

    }

    /**
     * Decodes a bitmap from a file in the app's private storage; decodeStream yields null when the
     * bytes are not an image.
     */
    private Bitmap readImage(String fileName) throws IOException {
        FileInputStream localStream = openFileInput(fileName);
        Bitmap bitmap = BitmapFactory.decodeStream(localStream);
        localStream.close();
        return bitmap;
    }

    /**
     * Wires every button on the screen; the product fact handler reads productsForCurrentTaxo, so
     * it must only fire after setUpProductDetailsAdapter has filled the list.
     */
    private void setUpClickListeners() {
        // Shared listener for the product fact buttons and the option image.
        View.OnClickListener mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Defaults for an unmatched id: empty text and resId 0, which makes
                // setBackgroundResource clear the icon.
                String des = "";
                String fact = "";
                int resId = 0;

                // Each fact button maps to one Product text, one icon and one heading; the option
                // image has no icon, so it also uses resId 0.
                switch (v.getId()) {
                    case R.id.layoutLowFat:
                        des = productsForCurrentTaxo.get(currentProductId).getHealth();
                        resId = R.drawable.icon_lowfat;
                        fact = getResources().getString(R.string.health);
                        break;
                    case R.id.layoutTasty:
                        des = productsForCurrentTaxo.get(currentProductId).getTasty();
                        resId = R.drawable.icon_tasty;
                        fact = getResources().getString(R.string.tasty);

                        break;
                    case R.id.layoutEnergy:
                        des = productsForCurrentTaxo.get(currentProductId).getEnergy();
                        resId = R.drawable.icon_energy;
                        fact = getResources().getString(R.string.energy);
                        break;
                    case R.id.layoutBuild:
                        des = productsForCurrentTaxo.get(currentProductId).getBuild();
                        resId = R.drawable.icon_build;
                        fact = getResources().getString(R.string.build);

                        break;

                    case R.id.imageOption:
                        des = productsForCurrentTaxo.get(currentProductId).getOption();
                        resId = 0;
                        fact = getResources().getString(R.string.options);
                        break;

                    default:
                        break;
                }

                // The chosen text is shown in the facts overlay, which is then made visible with a
                // fade-in from the bottom.
                MyTextView textViewContent = (MyTextView) findViewById(R.id.textViewContent);
                textViewContent.setTypeface(ApexNewHeavyItalic.getInstance(mContext).getTypeFace());
                textViewContent.setText(des);

                CustomTextView textViewFact = (CustomTextView) findViewById(R.id.textViewFact);
                textViewFact.setText(fact);
                textViewFact.invalidate();

                ImageView imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
                imageViewIcon.setBackgroundResource(resId);

                final RelativeLayout layoutDescription = (RelativeLayout) findViewById(R.id.layoutProductFacts);
                layoutDescription.setVisibility(View.VISIBLE);

                Animation animation = AnimationUtils.loadAnimation(MenuActivity.this,
                        R.anim.description_bottom_fade_in);
                layoutDescription.startAnimation(animation);

            }
        };

        LinearLayout layoutLowFat = (LinearLayout) findViewById(R.id.layoutLowFat);
        layoutLowFat.setOnClickListener(mClickListener);

        LinearLayout layoutEnergy = (LinearLayout) findViewById(R.id.layoutEnergy);
        layoutEnergy.setOnClickListener(mClickListener);

        LinearLayout layoutTasty = (LinearLayout) findViewById(R.id.layoutTasty);
        layoutTasty.setOnClickListener(mClickListener);

        LinearLayout layoutBuild = (LinearLayout) findViewById(R.id.layoutBuild);
        layoutBuild.setOnClickListener(mClickListener);

        final ImageView imageOption = (ImageView) findViewById(R.id.imageOption);
        imageOption.setOnClickListener(mClickListener);

        final LinearLayout homeBtn = (LinearLayout) findViewById(R.id.homeLayout);
        homeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.getInstance().backHomePage();
            }
        });

        final LinearLayout storeLocatorTextLayout = (LinearLayout) findViewById(R.id.storeLocatorTextLayout);
        // In the Chinese locale the store locator button is updated together with the home
        // button's second child text view.
        if (Utils.isCnLocale(mContext)) {
            Utils.updateButton(mContext, storeLocatorTextLayout, (TextView) homeBtn.getChildAt(1));
        }

        final LinearLayout layoutCatering = (LinearLayout) findViewById(R.id.layoutCatering);
        layoutCatering.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MenuActivity.this, CateringActivity.class);
                startActivity(intent);
            }
        });

        final LinearLayout layoutHowTo = (LinearLayout) findViewById(R.id.layoutHowTo);
        layoutHowTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MenuActivity.this, HowToActivity.class);
                startActivity(intent);
            }
        });
        final LinearLayout layoutFooterCoupon = (LinearLayout) findViewById(R.id.layoutFooterCoupon);
        layoutFooterCoupon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MenuActivity.this, CouponActivity.class);
                startActivity(intent);
            }
        });

        // Tapping the facts overlay hides it and shows the product pager again.
        final RelativeLayout layoutDescription = (RelativeLayout) findViewById(R.id.layoutProductFacts);
        layoutDescription.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.viewPager).setVisibility(View.VISIBLE);
                layoutDescription.setVisibility(View.GONE);
            }
        });

        final LinearLayout btn_storeList = (LinearLayout) findViewById(R.id.storeLocatorLayout);
        btn_storeList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MenuActivity.this, StoreLocationActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout share = (LinearLayout) findViewById(R.id.layoutShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the share login; onComplete in this class shares the current product when
                // the listener is called back.
                loginOrOut(MenuActivity.this, false);
            }
        });

        LinearLayout layoutLearnMore = (LinearLayout) findViewById(R.id.imageButtonLearnMore);
        layoutLearnMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int taxoId;
                int productId;

                // Without a home visit, the ids come from fixed preference keys; with one, the
                // intent strings are the keys; a missing key gives 0, the first taxo and first
                // product.
                if (!isFromHomeSOD) {
                    taxoId = preferences.getInt("currentSODTaxoId", 0);
                    productId = preferences.getInt("currentSODProductId", 0);
                } else {
                    taxoId = preferences.getInt(taxoIdFromHome, 0);
                    productId = preferences.getInt(productIdFromHome, 0);
                }
                // Clicking the taxo image first rebuilds the pager for that taxo at page 0, so
                // setCurrentItem must follow it; taxoId must be below the taxo count or the array
                // access throws.
                imageMenus[taxoId].performClick();
                viewPagerDetails.setCurrentItem(productId);
                showProductDetailInfo();
            }
        });
    }

    /**
     * Swaps the sub-of-the-day panel for the product panel.
     */
    private void showProductDetailInfo() {
        RelativeLayout layoutSubOfTheDay = (RelativeLayout) findViewById(R.id.layoutSubOfTheDay);
        layoutSubOfTheDay.setVisibility(View.GONE);
        RelativeLayout layoutProduct = (RelativeLayout) findViewById(R.id.layoutProduct);
        layoutProduct.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the product pages, indicator bullets and facts with those of one taxo. A null or
     * empty list leaves the products, the pager and the bullets as they were, so they stay in step.
     */
    private void setUpProductDetailsAdapter(ArrayList<Product> productList) {

        if (productList != null && productList.size() > 0) {
            currentProductId = 0;
            if (productsForCurrentTaxo != null && productsForCurrentTaxo.size() > 0) {
                productsForCurrentTaxo.clear();
            }
            productsForCurrentTaxo.addAll(productList);

            // The old page list is emptied before a new list is made for the new adapter.
            if (list != null && list.size() > 0) {
                list.clear();
            }

            list = new ArrayList<View>();

            // Builds one page per product: a frame holding the title above the product image, plus
            // an SOD badge when it applies.
            for (int i = 0; i < productList.size(); i++) {
                FrameLayout layout = new FrameLayout(mContext);

                LinearLayout linear = new LinearLayout(mContext);
                linear.setOrientation(LinearLayout.VERTICAL);
                linear.setGravity(Gravity.CENTER_HORIZONTAL);

                LayoutInflater mInflater = getLayoutInflater();
                View titleLayout = mInflater.inflate(R.layout.item_product_title_textview, null);
                CustomTextView textViewName = (CustomTextView) titleLayout
                        .findViewById(R.id.textViewSODTitle);

                textViewName.setText(productList.get(i).getTitle());

                // Reads the title setUpSOD put on screen, so setUpSOD must run first for the badge
                // below to match.
                TextView textViewSODTitle = (TextView) findViewById(R.id.textViewSODTitle);
                String sodTitle = textViewSODTitle.getText().toString();

                LinearLayout linearImage = new LinearLayout(mContext);
                linearImage.setOrientation(LinearLayout.VERTICAL);
                linearImage.setGravity(Gravity.BOTTOM);

                linearImage.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));

                ImageView image = new ImageView(mContext);

                // A failed image read still adds the page, so page indices keep matching product
                // indices.
                try {
                    image.setImageBitmap(readImage(productList.get(i).getVisual()));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                linear.addView(titleLayout);
                linearImage.addView(image);
                linear.addView(linearImage);
                layout.addView(linear);

                // Exact, case-sensitive title match: with the SOD title "Ham", only a product
                // titled "Ham" gets item_sod_image layered over its page.
                if (productList.get(i).getTitle().equals(sodTitle)) {

                    layout.addView(mInflater.inflate(R.layout.item_sod_image, null));
                }

                list.add(layout);
            }

            // One bullet per page, the first lit and the rest off, matching page 0 and
            // currentProductId 0.
            imageViews = new ImageView[list.size()];
            ViewGroup group = (ViewGroup) findViewById(R.id.layoutWhichProductIndicator);
            viewPagerDetails = (ViewPager) findViewById(R.id.viewPager);
            group.removeAllViews();
            ImageView imageView;
            for (int i = 0; i < list.size(); i++) {
                imageView = new ImageView(this);
                imageView.setPadding(10, 0, 10, 0);
                imageViews[i] = imageView;
                if (i == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.bullet_list_on);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.bullet_list_off);
                }
                group.addView(imageView);
            }
            // Shows the fact buttons of the first product, matching the reset index.
            setProductFacts(0);

            viewPagerDetails.setAdapter(new ViewPagerAdapter(list));
            // The listener keeps bullets, facts and currentProductId following the page the user
            // swipes to.
            viewPagerDetails.setOnPageChangeListener(new ProductPageChangeListener());

        }
    }

    /**
     * Builds the taxo pager with one inflated item per taxo, padded with an empty view at each
     * end, and gives each taxo image a click handler that loads its products.
     */
    private void initProductsForEachTaxo() {
        LayoutInflater mInflater = getLayoutInflater();
        Map<String, String> taxoFileNameMap = ProductInfoManager.getInstance().getTaxosMap();

        int length = taxos.size();
        final ImageView[] imageViewMenuBorders = new ImageView[length];
        imageMenus = new ImageView[length];

        List<View> mListViews = new ArrayList<View>();
        // The leading and trailing blank views shift taxo i to page i + 1; with 3 taxos the pages
        // run 0 to 4 and taxo 0 sits on page 1.
        mListViews.add(new View(mContext));

        for (int i = 0; i < length; i++) {
            View taxoLayout = mInflater.inflate(R.layout.item_menu, null);
            CustomTextView taxoTV = (CustomTextView) taxoLayout.findViewById(R.id.textMenu);
            taxoTV.setText(taxos.get(i));
            taxoTV.updateTextSizeIfOverflow();

            Bitmap bm = null;
            try {
                // The image file name is looked up in the taxos map by taxo name; on failure bm
                // stays null and the image is cleared.
                bm = Utils.readImage(taxoFileNameMap.get(taxos.get(i)), this);
            } catch (IOException e) {
                e.printStackTrace();
            }

            imageMenus[i] = (ImageView) taxoLayout.findViewById(R.id.imageViewMenu);
            imageMenus[i].setImageBitmap(bm);
            imageViewMenuBorders[i] = (ImageView) taxoLayout.findViewById(R.id.imageViewBorder);

            mListViews.add(taxoLayout);
        }

        // Marks the first taxo as selected; this requires at least one taxo, or the index throws.
        imageViewMenuBorders[0].setVisibility(View.VISIBLE);
        mListViews.add(new View(mContext));

        ViewPager taxoPager = (ViewPager) findViewById(R.id.viewpagerLayout);
        taxoPager.setAdapter(new ViewPagerAdapter(mListViews, 1 / (float) (MAX_TAXO_SIZE)));
        // Starts on page 1, the first real taxo, not the leading blank view.
        taxoPager.setCurrentItem(1);
        taxoPager.setOnPageChangeListener(new BouncePageChangeListener(taxoPager, mListViews,
                MAX_TAXO_SIZE));

        for (int j = 0; j < imageMenus.length; j++) {

            // Final copy of j so each handler keeps its own taxo index.
            final int position = j;
            imageMenus[j].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Products are looked up by taxo name; a taxo without an entry gives null, and
                    // the previous products stay shown.
                    setUpProductDetailsAdapter(ProductInfoManager.getInstance()
                            .getProductInfos().get(
                            taxos.get(position)));

                    for (int j = 0; j < taxos.size(); j++) {
                        // Only the tapped taxo keeps its border.
                        if (j == position) {

                            imageViewMenuBorders[j].setVisibility(View.VISIBLE);
                        } else {
                            imageViewMenuBorders[j].setVisibility(View.GONE);
                        }
                        // Switches to the product panel with the pager visible and the facts
                        // overlay hidden.
                        showProductDetailInfo();
                        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
                        viewPager.setVisibility(View.VISIBLE);
                        final RelativeLayout layoutDescription = (RelativeLayout) findViewById(R.id.layoutProductFacts);
                        layoutDescription.setVisibility(View.GONE);

                    }

                }
            });
        }

    }

    // Check and show which product facts that this product has
    private void setProductFacts(int currentProductId) {
        // The parameter, not the field, picks the product, so callers pass the index to show; each
        // fact button is shown only when its text is non-null and non-empty.
        Product curr = productsForCurrentTaxo.get(currentProductId);

        LinearLayout layoutLowFat = (LinearLayout) findViewById(R.id.layoutLowFat);
        LinearLayout layoutEnergy = (LinearLayout) findViewById(R.id.layoutEnergy);
        LinearLayout layoutTasty = (LinearLayout) findViewById(R.id.layoutTasty);
        LinearLayout layoutBuild = (LinearLayout) findViewById(R.id.layoutBuild);

        boolean noProductFacts = true;

        if (curr.getHealth() != null && !curr.getHealth().equals("")) {
            layoutLowFat.setVisibility(View.VISIBLE);
            noProductFacts = false;
        } else {
            layoutLowFat.setVisibility(View.GONE);
        }

        if (curr.getEnergy() != null && !curr.getEnergy().equals("")) {
            layoutEnergy.setVisibility(View.VISIBLE);
            noProductFacts = false;
        } else {
            layoutEnergy.setVisibility(View.GONE);
        }

        if (curr.getTasty() != null && !curr.getTasty().equals("")) {
            layoutTasty.setVisibility(View.VISIBLE);
            noProductFacts = false;
        } else {
            layoutTasty.setVisibility(View.GONE);
        }

        if (curr.getBuild() != null && !curr.getBuild().equals("")) {
            layoutBuild.setVisibility(View.VISIBLE);
            noProductFacts = false;
        } else {
            layoutBuild.setVisibility(View.GONE);
        }

        // The separator shows when at least one fact button is shown; a product with only health
        // text shows layoutLowFat and the separator.
        findViewById(R.id.imageViewSe).setVisibility(noProductFacts ? View.GONE : View.VISIBLE);

        // The option button follows the shown product.
        if (curr.getOption() != null && !curr.getOption().equals("")) {
            findViewById(R.id.imageOption).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.imageOption).setVisibility(View.GONE);
        }
    }

    /**
     * Follows product page swipes to update the bullets, the fact buttons and the shared index.
     */
    class ProductPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Turns every bullet off, then lights the selected one; swiping to page 2 lights bullet 2
         * and shows product 2's facts.
         */
        public void onPageSelected(int pos) {
            for (ImageView view : imageViews) {
                view.setBackgroundResource(R.drawable.bullet_list_off);
            }
            if (imageViews.length > 0) {
                imageViews[pos].setBackgroundResource(R.drawable.bullet_list_on);
            }
            setProductFacts(pos);
            // Updated last, so later fact clicks and shares use the newly shown product.
            currentProductId = pos;
        }
    }

    /**
     * Builds the screen in order: SOD panel, listeners, taxo pager, then the first taxo's
     * products.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_meals);

        // Get taxos
        taxos = ProductInfoManager.getInstance().getTaxos(mContext);

        Intent intent = getIntent();
        // Missing extras leave isFromHomeSOD false, so the normal SOD keys are used.
        isFromHomeSOD = intent.getBooleanExtra("isFromHomeSOD", false);
        taxoIdFromHome = intent.getStringExtra("taxo");
        productIdFromHome = intent.getStringExtra("product");

        // Must run before the product pages are built, since they compare their titles with the
        // SOD title.
        setUpSOD();
        setUpClickListeners();
        initProductsForEachTaxo();
        setUpProductDetailsAdapter(ProductInfoManager.getInstance().getProductInfos()
                .get(ProductInfoManager.getInstance().getFirstTaxo()));

        // A visit from home jumps straight to the stored taxo and product through the learn-more
        // handler.
        if (isFromHomeSOD) {
            LinearLayout layoutLearnMore = (LinearLayout) findViewById(R.id.imageButtonLearnMore);
            layoutLearnMore.performClick();
        }

        // In the Chinese locale the how-to button is updated together with the catering button's
        // first child text view, using the four-argument updateButton.
        if (Utils.isCnLocale(mContext)) {
            Utils.updateButton(mContext, (LinearLayout) findViewById(R.id.layoutHowTo),
                    (TextView) (((LinearLayout) findViewById(R.id.layoutCatering))
                            .getChildAt(0)), false);
        }

    }

    /**
     * Shares "title - tasty text" of the current product with its image through Utils.sendMessage
     * and mWeiboShareAPI; if the image read fails, nothing is sent.
     */
    private void shareProduct() {
        String content = productsForCurrentTaxo.get(currentProductId).getTitle() + " - "
                + productsForCurrentTaxo.get(currentProductId).getTasty();
        Bitmap pic;
        try {
            pic = Utils.readImage(productsForCurrentTaxo.get(currentProductId).getVisual(), this);
            Utils.sendMessage(content, pic, mWeiboShareAPI, mContext);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Login callback from LoggedWeiboListener; it shares whichever product is current when it
     * fires.
     */
    @Override
    public void onComplete() {
        shareProduct();
    }
}
