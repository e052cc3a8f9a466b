/*
 * Loads the table of contents for one section of a book: a toc.json file under the book's path and
 * the section's chapterId, whose item array becomes a list of BookMetadata pages. The constructor
 * reads the file right away through readFile, parseResult and parseSection. getSections returns
 * null if the file is missing or has no items. Each page gets the file-level id as its catalog id
 * and its position in the list as its index.
 */
package com.netease.pris.book.formats.catalog;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.netease.Log.Logger;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.BookMetadata;

import java.io.File;
import java.util.ArrayList;

public class SectionCatalogReader {
	
	private String catalogId = null;
	
	private String title = "";
	
	private String direction = null;

	private BookKeyInfo section;
	
	private Subscribe subscribe;
	
	private ArrayList<BookMetadata> sections = null;
	
	public SectionCatalogReader(Subscribe subscribe, BookKeyInfo section) { 
		
		this.subscribe = subscribe;
		
		this.section = section;
		
		loadToc();
	}
	
	/**
	 * Builds the same path as loadToc but without its null checks, so subscribe and section must
	 * both be non-null here.
	 */
	public boolean hasTocFile()
	{
		String path = getTocPath();
		
		File f = new File(path);
		return f.exists();
	}
	
	private void loadToc() {
		
		if(subscribe != null && section != null)
		{
			String bookId = subscribe.getId();
		
			String filePath = getTocPath();
			
			if(bookId != null && filePath != null)
			{
				readFile(filePath);
			}
		}
	}

	/**
	 * The book path is joined to chapterId with no separator added: base/ and c7 give
	 * base/c7/toc.json.
	 */
	private String getTocPath()
	{
		StringBuilder toc = new StringBuilder();
		
		toc.append(subscribe.getBookPath());
		toc.append(section.chapterId);
		toc.append("/toc.json");
		
		return toc.toString();
	}
	
	private void readFile(String filePath) {
		
		//读取Json格式的文档
  
		try { 
			
			JsonFactory jf = new JsonFactory();
			  
			File file = new File(filePath);   
			
			if(file.exists()) { 
				
				JsonParser jp = jf.createJsonParser(file);
				 
				parseResult(jp);
				
				jp.close();
			}
			
		} catch (Exception ex) { 
			ex.printStackTrace(); 
		}
	}
	
	public ArrayList<BookMetadata> getSections()
	{
		return sections;
	}
	
	/** 
	* 解析json文件的方法
	*/
	private void parseResult(JsonParser jp) {	
		
		try {
            
			if(jp == null)
			{
				Logger.d("SectionCatalogReader", "In parseResult Method Error,parser is NLL");
				return;
			}
			
			String fieldName = "";
			
			// Stops at the root object's end or, through the check below, at end of input; id,
			// title and direction step onto their value before reading it.
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				fieldName = jp.getCurrentName();
				
				if (jp.getCurrentToken() == null) {
					break;
				}
				if ("rescode".equals(fieldName)){
					//忽略rescode
				}
				else if("id".equals(fieldName)){
					jp.nextToken();
					// catalogId is copied into each page when the page is created, so pages parsed
					// before the id field get a null catalog id.
					this.catalogId = jp.getText();
				}
				else if("title".equals(fieldName)){
					jp.nextToken();
					this.title = jp.getText();
				}
				else if("direction".equals(fieldName)){
					jp.nextToken();
					this.direction = jp.getText();
				}
				else if("spine".equals(fieldName)){
					// spine and ids only step onto their value and keep nothing.
					jp.nextToken();
				}
				else if("item".equals(fieldName)){
					jp.nextToken();
					while(jp.nextToken() != JsonToken.END_ARRAY)
					{
						//开始读每一项数据
		                parseSection(jp);   
					}
				}
				else if("ids".equals(fieldName)){
					jp.nextToken();
				}
			}
        }
		catch (Exception ex) {
			ex.printStackTrace();
			Logger.d("SectionCatalogReader", "In parseResult Method Error,Exception:"+ex.toString());
		}
	}
	
	private void parseSection(JsonParser jp) {		
		
		try {
            
			if(jp == null)
			{
				Logger.d("SectionCatalogReader", "In parseNode Method Error,parser is NLL");
				return;
			}
			
			String fieldName = "";
			
			BookMetadata metadata = new BookMetadata();
			
			metadata.setCatalogId(this.catalogId);
			
			if(this.sections == null)
			{
				this.sections = new ArrayList<BookMetadata>();
			}
			
			// The index is taken before the add, so pages are numbered 0, 1, 2 in file order.
			metadata.setIndex(this.sections.size());
			
			this.sections.add(metadata);
			
			// Each step lands on a field name and the next call moves onto its value; w and h are
			// read as ints, the other fields as text.
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				fieldName = jp.getCurrentName();
				
				//move to the field value
				jp.nextToken();
				
				if ("id".equals(fieldName)){
					
					metadata.setId(jp.getText());
				}
				else if("src".equals(fieldName)){
					metadata.setSrc(jp.getText());
				}
				else if("spread".equals(fieldName)){
					metadata.setSpread(jp.getText());
				}
				else if("w".equals(fieldName)){
					metadata.setWidth(jp.getIntValue());
				}
				else if("h".equals(fieldName)){
					metadata.setHeight(jp.getIntValue());
				}
			}        
        }
		catch (Exception ex) {
			ex.printStackTrace();
			Logger.d("SectionCatalogReader", "In parseNode Method Error,Exception:"+ex.toString());
		}
	}
}
