/*
 * Keeps one shared in-memory catalog of products grouped by category, and moves it to and from a
 * per-locale XML file in the app's private storage. readProductsFromXml fills the category order
 * list, the category-to-products map and the category-to-file-name map, and records the position,
 * title and visual of products with sod 1 to 7 in per-locale SharedPreferences. serialize writes
 * those three structures back out in the layout the parser reads. The getters return the live
 * collections themselves, so callers share the same state.
 */
package com.gallavex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Xml;

import com.gallavex.R;
import com.gallavex.model.Product;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ProductInfoManager {
	private static ProductInfoManager instance = null;
	/**
	 * Category to its product list; LinkedHashMap keeps categories in the order they were put.
	 */
	private Map<String, ArrayList<Product>> productsMap = new LinkedHashMap<String, ArrayList<Product>>();
	/**
	 * Category names in file order; serialize walks this list, so a category present in
	 * productsMap but absent here is not written.
	 */
	private List<String> taxos = new ArrayList<String>();
	/**
	 * Category to the file name read from its taxoFileName element.
	 */
	private Map<String, String> taxoFileNameMap = new HashMap<String, String>();
	
	private ProductInfoManager() {
	}

	public static ProductInfoManager getInstance() {
		if (instance == null) {
			instance = new ProductInfoManager();
		}
		return instance;
	}
	
	/**
	 * Replaces the contents but keeps the same map object, so a map obtained earlier from
	 * getProductInfos sees the new entries.
	 */
	public void SetProductInfos(Map<String, ArrayList<Product>> infos) {
		productsMap.clear();
		productsMap.putAll(infos);
	}
	
	public void SetTaxosMap(Map<String, String> infos) {
		taxoFileNameMap.clear();
		taxoFileNameMap.putAll(infos);
	}
	
	public Map<String, String> getTaxosMap() {
		return taxoFileNameMap;
	}

	public List<String> getTaxos() {
		return taxos;
	}
	
	public void setTaxos(List<String> taxosList) {
		taxos.clear();
		taxos.addAll(taxosList);
	}
	
	/**
	 * Loads from the XML file only while the list is empty, passing no handler, so no message is
	 * sent; if the file is missing or fails to parse, the empty list is returned as is.
	 */
	public List<String> getTaxos(Context mContext) {
		if (taxos.isEmpty()) {
			readProductsFromXml(mContext, null);
		}

		return taxos;
	}

	public String getFirstTaxo() {
		return taxos.size() > 0 ? taxos.get(0) : "";
	}

	/**
	 * Merges into the existing map, replacing the list of any category key already present; the
	 * category order list is left unchanged.
	 */
	public void AddProductInfos(HashMap<String, ArrayList<Product>> infos) {
		productsMap.putAll(infos);
	}

	public Map<String, ArrayList<Product>> getProductInfos() {
		return productsMap;
	}
	
	/**
	 * Builds the document from the taxos, productsMap and taxoFileNameMap fields, with one
	 * taxoType, taxoFileName and products group per entry of taxos in list order. taxoType comes
	 * before products because the parser files each products group under the last category name it
	 * read.
	 */
	public String serialize(HashMap<String, ArrayList<Product>> datas) throws Exception { 
        XmlSerializer serializer = Xml.newSerializer(); 
        StringWriter writer = new StringWriter(); 
        serializer.setOutput(writer); 
        serializer.startDocument("UTF-8", true); 
        serializer.startTag("", "productsMap"); 
        for (String taxo : taxos) {
        	serializer.startTag("", "taxoType");
        	serializer.text(taxo);
        	serializer.endTag("", "taxoType");
        	serializer.startTag("", "taxoFileName");
        	serializer.text(taxoFileNameMap.get(taxo));
        	serializer.endTag("", "taxoFileName");
        	
            serializer.startTag("", "products"); 
            for(Product data : productsMap.get(taxo)){ 
                serializer.startTag("", "product"); 
                
                serializer.startTag("", "ref"); 
                serializer.text(data.getRef()); 
                serializer.endTag("", "ref"); 

                serializer.startTag("", "taxo"); 
                serializer.text(data.getTaxo()); 
                serializer.endTag("", "taxo"); 

                serializer.startTag("", "title"); 
                serializer.text(data.getTitle()); 
                serializer.endTag("", "title"); 

                serializer.startTag("", "description"); 
                serializer.text(data.getDescription()); 
                serializer.endTag("", "description"); 

                serializer.startTag("", "visual"); 
                serializer.text(data.getVisual()); 
                serializer.endTag("", "visual"); 

                serializer.startTag("", "sod"); 
                serializer.text(String.valueOf(data.getSod())); 
                serializer.endTag("", "sod"); 

                serializer.startTag("", "health"); 
                // The five optional fields are written as empty text when null, so every product
                // carries the same set of elements.
                serializer.text(null == data.getHealth() ? "" : data.getHealth()); 
                serializer.endTag("", "health");  

                serializer.startTag("", "tasty"); 
                serializer.text(null == data.getTasty() ? "" : data.getTasty()); 
                serializer.endTag("", "tasty");  

                serializer.startTag("", "energy"); 
                serializer.text(null == data.getEnergy() ? "" : data.getEnergy()); 
                serializer.endTag("", "energy");  

                serializer.startTag("", "build"); 
                serializer.text(null == data.getBuild() ? "" : data.getBuild()); 
                serializer.endTag("", "build");  

                serializer.startTag("", "option"); 
                serializer.text(null == data.getOption() ? "" : data.getOption()); 
                serializer.endTag("", "option");  

                serializer.endTag("", "product");                  
            }

            serializer.endTag("", "products");
        }
        
        serializer.endTag("", "productsMap"); 
        serializer.endDocument(); 
        
        return writer.toString(); 
    } 
	
	/**
	 * Parses products_<locale>.xml from app-private storage into the three collections, copies the
	 * bundled images on first run, then sends myHandler an empty message 0. A missing file, an I/O
	 * error or an XML error is printed and ends the method, so myHandler gets no message.
	 */
	public void readProductsFromXml(Context mContext, Handler myHandler) {
		try {
			InputStream inStream = mContext.openFileInput("products_" + Utils.getLocale(mContext) + ".xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inStream, "utf-8");
			ArrayList<Product> products = null;
			Product productInfo = null;
			int eventType = parser.getEventType();
			String taxo = "";
			String taxoFileName = "";
			int sod = 0;
			SharedPreferences.Editor spEditor = mContext.getSharedPreferences("Setting" + Utils.getLocale(mContext), Context.MODE_PRIVATE).edit();
			String tagName;
			while(eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
						
					case XmlPullParser.START_TAG:
						tagName = parser.getName();
						// A new root element drops the previously loaded products and categories;
						// taxoFileNameMap is not cleared, only overwritten per category.
						if (tagName.equals("productsMap")) {
							productsMap.clear();
							taxos.clear();
						} else if (tagName.equals("products")) {
							products = new ArrayList<Product>();
						} else if (tagName.equals("product")) {
							productInfo = new Product();
						} else if (tagName.equals("taxoType")) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, which the parser.next() at the loop's end steps over, so
							// END_TAG below only sees product, products and productsMap.
							taxo = parser.nextText();
						} else if (tagName.equals("taxoFileName")) {
							taxoFileName = parser.nextText();
						} else if (tagName.equals("ref")) {
							productInfo.setRef(parser.nextText());
						} else if (tagName.equals("taxo")) {
							productInfo.setTaxo(parser.nextText());
						} else if (tagName.equals("title")) {
							productInfo.setTitle(parser.nextText());
						} else if (tagName.equals("description")) {
							productInfo.setDescription(parser.nextText());
						} else if (tagName.equals("visual")) {
							productInfo.setVisual(parser.nextText());
						} else if (tagName.equals("sod")) {
							// A value that is not an integer throws NumberFormatException, which
							// none of the catch blocks handle.
							sod = Integer.valueOf(parser.nextText());
							productInfo.setSod(sod);
						} else if (tagName.equals("health")) {
							productInfo.setHealth(parser.nextText());
						} else if (tagName.equals("tasty")) {
							productInfo.setTasty(parser.nextText());
						} else if (tagName.equals("energy")) {
							productInfo.setEnergy(parser.nextText());
						} else if (tagName.equals("build")) {
							productInfo.setBuild(parser.nextText());
						} else if (tagName.equals("option")) {
							productInfo.setOption(parser.nextText());
						}
						break;
						
					case XmlPullParser.END_TAG:
						tagName = parser.getName();
						if (tagName.equals("product")) {
							// remember where each SOD product sits for quick lookup later
							switch (sod) {
								case 1: 
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
								case 7:
									// Both indices are taken before this product and its category
									// are added, so they equal the positions those will get: the
									// third product of the second category stores TaxoId 1 and
									// ProductId 2.
									String prefix = "SOD" + sod;
									spEditor.putInt(prefix + "TaxoId", taxos.size()).commit();
									spEditor.putInt(prefix + "ProductId", products.size()).commit();
									spEditor.putString(prefix + "Title", productInfo.getTitle()).commit();
									spEditor.putString(prefix + "Visual", productInfo.getVisual()).commit();
									break;
								default:
									break;
							}
							
							products.add(productInfo);
							productInfo = null;
						} else if (tagName.equals("products")) {
							// taxo and taxoFileName hold the last values read before this group;
							// the category is appended to taxos only here, after its products are
							// complete.
							productsMap.put(taxo, products);
							taxos.add(taxo);
							taxoFileNameMap.put(taxo, taxoFileName);
						} 
						break;
						
					default:
						break;
				}
				eventType = parser.next();
			}
			inStream.close();
			// A latestUpdateTime of 0, the default when the key was never written, means the
			// images are not in storage yet, so the bundled drawables are copied.
			long latestUpdateTime = mContext.getSharedPreferences("Setting" + Utils.getLocale(mContext), Context.MODE_PRIVATE).getLong("latestUpdateTime" + Utils.getLocale(mContext), 0);
			if (0 == latestUpdateTime) {
				saveProductImagesFromResources(mContext);
			}
			if (null != myHandler) {
				myHandler.sendEmptyMessage(0);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes each listed drawable to app-private storage as <entry name>.png, replacing any file
	 * of that name.
	 */
	public void saveProductImagesFromResources(Context mContext) {
		int[] productAndTaxoResIds = new int[] {R.drawable.spita, R.drawable.italian_sausage, R.drawable.ham, R.drawable.blt, R.drawable.veggie, R.drawable.roast_beef, R.drawable.turkey_breast, R.drawable.italian_bmt, R.drawable.sea, R.drawable.roasted_chicken, 
				R.drawable.chicken_teriyaki, R.drawable.tuna, R.drawable.steak_cheese, R.drawable.melt, R.drawable.club, R.drawable.drinks, R.drawable.chips, R.drawable.soup, R.drawable.cookies, R.drawable.breakfast, R.drawable.ham_salad, R.drawable.wrap, 
				R.drawable.menu_value, R.drawable.menu_classic, R.drawable.menu_premium, R.drawable.menu_drink, R.drawable.menu_breakfast, R.drawable.menu_salad, R.drawable.menu_wrap};
		
		for (int resId : productAndTaxoResIds) {
			// getResourceName returns package:type/entry, so the part after the slash is the bare
			// entry name; for example, drawable/ham becomes ham.
			String imageName = mContext.getResources().getResourceName(resId).split("/")[1]; 
			Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), resId);
			try {
				FileOutputStream os = mContext.openFileOutput(imageName + ".png", Context.MODE_PRIVATE);
				bm.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Each bitmap is released right after writing, so only one decoded image is held at a
			// time; a failed write still reaches this line.
			bm.recycle();
		}
	}
}
