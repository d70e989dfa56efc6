/*
 * Fetches the product catalogue from a web service on a background thread, decodes it, stores it,
 * and downloads its images into private storage. run picks the executor, then doInBackground
 * issues the GET and checks the status and data. It passes each taxonomy to
 * decodeTaxonomyAndProducts, which fills taxos, taxoFileName and productsMap, uses
 * decodeProductFacts for each product, and records sub-of-the-day picks in preferences. These
 * three collections go to the ProductInfoManager singleton, the serialized XML is written by
 * writeToXml, and each listed file is fetched by downloadImage. onPostExecute hands the result
 * string to the callback.
 */
package com.gallavex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.gallavex.bitmap.util.Util;
import com.gallavex.model.Product;
import com.gallavex.model.RequestModel;
import com.gallavex.util.Caller;
import com.gallavex.util.ProductInfoManager;
import com.gallavex.util.Utils;
import com.gallavex.util.WSError;
import com.gallavex.util.WebServiceEmptyDataException;
import com.gallavex.util.WebServiceWrongStatusException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryProductUpdateTask extends AsyncTask<RequestModel, WSError, String> {
    public static final String TAG = "QueryProductUpdateTask";
    public static final String OKAY = "1";
    /**
     * doInBackground returns this only when the service reports nothing to update; every other
     * outcome, success or caught failure, yields an empty string.
     */
    public static final String EXCEPTION_OCCURED = "0";

    private AsyncTaskFinish<Product> asyncTaskFinish = null;

    /**
     * Keyed by taxonomy title; a second taxonomy with the same title replaces the earlier list,
     * while taxos keeps both titles.
     */
    private HashMap<String,ArrayList<Product>> productsMap = new HashMap<String, ArrayList<Product>>();

    /**
     * Titles in response order, one per decoded taxonomy, duplicates included.
     */
    private ArrayList<String> taxos = new ArrayList<String>();

    /**
     * Maps each taxonomy title to the filename of its first media entry.
     */
    private HashMap<String, String> taxoFileName = new HashMap<String, String>();

    private Context mContext;

    /**
     * Written with the SOD keys during decoding and read for the locale-specific latestUpdateTime
     * key.
     */
    private SharedPreferences preferences;

    public QueryProductUpdateTask(
            AsyncTaskFinish<Product> asyncTaskFinish, 
            Context mContext, 
            SharedPreferences preferences
            ) {
        this.asyncTaskFinish = asyncTaskFinish;
        this.mContext = mContext;
        this.preferences = preferences;
    }

    @SuppressLint("NewApi")
	public AsyncTask<RequestModel, WSError, String> run(RequestModel rm) {
        // From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor lets
        // this task run alongside others; older versions already run in parallel through
        // execute().
        if(Util.hasHoneycomb()) {
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rm);
        } else {
            return execute(rm);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Doing request via GET method and decode the return as JSON Object
     */
    @Override
    protected String doInBackground(RequestModel... params) {
        try {
            // Only the first request model is used; its toString() is taken as the full request
            // URL.
            String requestUrl = params[0].toString();
            Log.e("url----------------------------",requestUrl);
            // do the GET request
            String result = Caller.doGet(requestUrl);
            // decode the result
            JSONObject obj = new JSONObject(result);
            // Read before the status check, so a reply without a "data" object fails with a
            // JSONException and ends with an empty string, not EXCEPTION_OCCURED.
            JSONObject data = obj.getJSONObject("data");
            // check the status code to see if it is the case we expect
            if(obj.getInt("status") == 1) {
                // check if we have returned data
                if(data.length() == 0) {
                    // Caught below and turned into EXCEPTION_OCCURED, so status 1 with an empty
                    // data object reaches the callback as "0".
                    throw new WebServiceEmptyDataException("no data needs to be updated.");
                }
            } else {
                // if the returned status code != 1
                throw new WebServiceWrongStatusException("Staus = 0 (Wrong Query).");
            }

            // Each element is one taxonomy object holding its own "products" array.
            JSONArray jsonArrayProducts = data.getJSONArray("products");
            int numOfTaxonomies = jsonArrayProducts.length();

            // check the number of taxonomies
            if(numOfTaxonomies < 1) {
                throw new WebServiceEmptyDataException("no taxonomy data needs to be updated.");
            }

            // taxonomies decoding
            for(int i = 0; i < numOfTaxonomies; i++) {
                // The loop index becomes the taxonomy id stored with the sub-of-the-day
                // preferences.
                decodeTaxonomyAndProducts(i, jsonArrayProducts.getJSONObject(i));
            }
            // finally decoded product object, save the returned value into XML file
            
            // set taxonomies
            ProductInfoManager.getInstance().setTaxos(taxos);
            
            // set products
            ProductInfoManager.getInstance().SetProductInfos(productsMap);
            
            // set taxoFileName
            ProductInfoManager.getInstance().SetTaxosMap(taxoFileName);
            
            // Only productsMap is serialized; the taxonomy order and file names are held in the
            // manager alone.
            String xmlString = ProductInfoManager.getInstance().serialize(productsMap);
            Log.i("xml", xmlString);

            // Writes products_<locale>.xml; the boolean it returns is not consulted, so image
            // downloads follow whether or not the write succeeded.
            writeToXml(mContext, xmlString);
            
            Log.e("++++++++++++++++++++", "latestUpdateTime" + Utils.getLocale(mContext));
            // With no stored value the default 0 passes the check (0 >= 0), so the download branch
            // is taken unless a negative time was saved.
            if(preferences.getLong("latestUpdateTime"+Utils.getLocale(mContext), 0) >=0){
            	// parse the urls and save the files locally
                // download the images and save it to internal storage
                JSONArray jsonArrayFiles = obj.getJSONObject("data").getJSONArray("files");
                int length = jsonArrayFiles.length();
                // Downloads run one after another on this background thread; downloadImage catches
                // its own IOException, so one failed file does not stop the rest.
                for(int i = 0;i < length;i++) {
                    JSONObject file = jsonArrayFiles.getJSONObject(i);
                    String fileName = file.getString("filename");
                    String url = file.getString("path");
                    Log.e("--------------------------------------file name",fileName); 
                    Log.e("==========================url ",url); 
                    // download the image now, and store to the internal storage
                    downloadImage(url,fileName);
                }
            }else{
            	// otherwise just save the default images for menu.
                ProductInfoManager.getInstance().saveProductImagesFromResources(mContext);
            }
        } catch (WSError e) {
            // These failures are only logged and fall through to the empty-string return, which
            // the callback cannot tell apart from success.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (WebServiceWrongStatusException e) {
            e.printStackTrace();
        } catch (WebServiceEmptyDataException e) { 
            Log.i("WebServiceEmptyDataException", e.getMessage());
            return EXCEPTION_OCCURED;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // Reached after a full successful run as well as after the logged failures above.
        return "";
    }

    /**
     * Decode the taxonomies and products
     * @param taxoId index of the taxonomy
     * @param obj JSON object of the taxonomy
     * @throws JSONException
     */
    private void decodeTaxonomyAndProducts(int taxoId, JSONObject obj) throws JSONException {
        // A JSONException anywhere in a taxonomy propagates to doInBackground and aborts the whole
        // update before anything is handed to ProductInfoManager.
        ArrayList<Product> productList = new ArrayList<Product> ();
        // decode products object
        String taxo = obj.getString("title");
        taxos.add(taxo);
        // Only the first media entry is used; an empty media array throws JSONException.
        String fileNameTaxo = obj.getJSONArray("media").getJSONObject(0).getString("filename");
        taxoFileName.put(taxo,fileNameTaxo);
        
        JSONArray productsJson = obj.getJSONArray("products");
        int numOfProductsForEachTaxo = productsJson.length();
        for(int j = 0; j < numOfProductsForEachTaxo; j++) {
            JSONObject object = productsJson.getJSONObject(j);
            Product product = new Product();
            // Values from 1 to 7 mark a sub-of-the-day slot; anything else is stored on the
            // product but not recorded in preferences.
            int subOfTheDay = object.getInt("sub_of_the_day");
            String title = object.getString("title");

            product.setTaxo(taxo);
            product.setRef(object.getString("product_ref"));
            product.setTitle(title);
            product.setDescription(object.getString("description"));
            product.setSod(subOfTheDay);
            String filename = object.getJSONArray("media").getJSONObject(0).getString("filename");
            Log.e("filename-------------------------------",filename);
            product.setVisual(filename);
            
            // store selected info
            if((subOfTheDay > 0)&&(subOfTheDay <=7)){
            	// Example: sub_of_the_day 3 for product 5 of taxonomy 2 writes SOD3TaxoId=2,
            	// SOD3ProductId=5, plus SOD3Title and SOD3Visual; a later product with the same
            	// value overwrites them. Each put is committed on its own.
            	String sodKey = "SOD" + subOfTheDay;
            	preferences.edit().putInt(sodKey+"TaxoId", taxoId).commit();
            	preferences.edit().putInt(sodKey+"ProductId", j).commit();
            	preferences.edit().putString(sodKey+"Title", title).commit();
            	preferences.edit().putString(sodKey+"Visual", filename).commit();
            	Log.e(sodKey+"Visual", preferences.getString(sodKey+"Visual", "......"));
            }
            
            // product fact
            decodeProductFacts(object, product);
            productList.add(product);
        }
        // Replaces any list stored earlier under the same title.
        productsMap.put(taxo, productList);
    }

    /**
     * Decode product facts
     * @param object
     * @param product
     * @throws JSONException
     */
    private void decodeProductFacts(JSONObject object, Product product)
            throws JSONException {
        // Each fact is passed to the product as a type/description pair in array order.
        JSONArray productFactsArray = object.getJSONArray("product_facts");
        for(int k = 0; k < productFactsArray.length(); k++) {
            JSONObject factObject = productFactsArray.getJSONObject(k);
            String desc = factObject.getString("description");
            product.setProductFact(factObject.getString("type"), desc);
        }
    }

    @Override
    protected void onProgressUpdate(WSError... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread with either EXCEPTION_OCCURED or an empty string;
        // asyncTaskFinish is called without a null check.
        super.onPostExecute(result);
        // the products are kept in ProductInfoManager, so only the result is passed on
        asyncTaskFinish.onFinish("product", "", result);
    }

    public boolean writeToXml(Context context, String content) throws UnsupportedEncodingException, FileNotFoundException {
        // Returns true only when the content was written and both streams closed without an
        // IOException; the declared exceptions are caught inside.
        boolean success = false;
        OutputStream out;
        OutputStreamWriter outw;
        try {
            // Example: locale "en" gives products_en.xml; MODE_PRIVATE replaces any earlier file
            // of that name.
            out = context.openFileOutput("products_"+Utils.getLocale(context)+".xml", Context.MODE_PRIVATE);
            // Uses the platform default charset.
            outw = new OutputStreamWriter(out);
            try {
                outw.write(content);
            } finally {
                // Closing the writer flushes its buffered characters and also closes out.
                outw.close();
            }
            out.close();
            success = true;
        } catch (FileNotFoundException e) {
            // failure is reported through the return value
        } catch (IOException e) {
            // failure is reported through the return value
        }
        return success;
    }

    private void downloadImage(String src, String fileName){
        try {
            // A malformed URL raises MalformedURLException, an IOException, so it is logged like a
            // network failure.
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            Log.e("dowwwwwwww----------------------",fileName);
            // A reply that is no picture is skipped, and the next file is still downloaded.
            if (myBitmap != null) {
                // Saved under the server's filename, replacing an earlier copy; PNG is lossless,
                // so the quality argument of 100 has no effect.
                FileOutputStream outputStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            }
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }
    }
}
