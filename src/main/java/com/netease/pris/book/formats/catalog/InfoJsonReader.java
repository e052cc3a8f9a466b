/*
 * Reads a JSON file and turns each object in its top-level items array into a BookKeyInfo holding
 * sectionId, md5 and filename. The constructor does the whole read: readFile opens the path,
 * parseItems walks the root object and hands each array element to parseItem, which appends a new
 * entry before filling it. getItems returns null when the file is missing, has no items, or an
 * error stops parsing before the first item.
 */
package com.netease.pris.book.formats.catalog;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.netease.Log.Logger;
import com.netease.pris.book.model.BookKeyInfo;

import java.io.File;
import java.util.ArrayList;

public class InfoJsonReader {

	private ArrayList<BookKeyInfo> items = null;

	public InfoJsonReader(String tocPath) { 
		readFile(tocPath);
	}
	
	private void readFile(String filePath) {
		
		//读取Json格式的文档
  
		try { 
			
			JsonFactory jf = new JsonFactory();
			  
			File file = new File(filePath);   
			
			if(file.exists()) { 
				
				JsonParser jp = jf.createJsonParser(file);
				 
				parseItems(jp);
				
				jp.close();
			}
			
		} catch (Exception ex) { 
			ex.printStackTrace(); 
		}
	}
	
	public ArrayList<BookKeyInfo> getItems()
	{
		return items;
	}
	
	/** 
	* 解析json文件的方法
	*/
	private void parseItems(JsonParser jp) {	
		
		try {
            
			if(jp == null)
			{
				Logger.d("InfoJsonReader", "In parseResult Method Error,parser is NLL");
				return;
			}
			
			String fieldName = "";
			
			// Ends at the root END_OBJECT or at end of input; only the items field is acted on.
			while (jp.nextToken() != JsonToken.END_OBJECT && jp.getCurrentToken() != null) {
				fieldName = jp.getCurrentName();
				
				//items项
				if ("items".equals(fieldName)){
					
					jp.nextToken();
					// After stepping onto START_ARRAY, each step reaches an element's
					// START_OBJECT, which parseItem consumes through its END_OBJECT.
					while(jp.nextToken() != JsonToken.END_ARRAY)
					{
						//开始读每一项数据
		                parseItem(jp, 0);   
					}
				}
			}
        }
		catch (Exception ex) {
			ex.printStackTrace();
			Logger.d("InfoJsonReader", "In parseResult Method Error,Exception:"+ex.toString());
		}
	}
	
	private void parseItem(JsonParser jp, int level) {		
		
		try {
            
			if(jp == null)
			{
				Logger.d("InfoJsonReader", "In parseItem Method Error,parser is NLL");
				return;
			}
			
			String fieldName = "";
			
			BookKeyInfo bookKeyInfo = new BookKeyInfo();
	
			if(this.items == null)
			{
				this.items = new ArrayList<BookKeyInfo>();
			}
			
			// The entry is appended before its fields are read, so an element that throws midway
			// stays in the list with only the fields read so far.
			this.items.add(bookKeyInfo);
			
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				fieldName = jp.getCurrentName();
				
				//move to the field value
				jp.nextToken();
				
				if ("sectionId".equals(fieldName)){
					
					bookKeyInfo.chapterId = jp.getText();
				}
				else if("md5".equals(fieldName)){
					bookKeyInfo.md5 = jp.getText();
				}
				else if("filename".equals(fieldName)){
					bookKeyInfo.fileName = jp.getText();
				}
			}        
        }
		catch (Exception ex) {
			ex.printStackTrace();
			Logger.d("InfoJsonReader", "In parseItem Method Error,Exception:"+ex.toString());
		}
	}
}
