/*
 * Parses a UMD e-book file into a UmdHeader and later serves page text and images from it. The
 * constructor opens the file and checks its fixed header and its footer, which carries the file
 * length. parseBook then scans the file into blocks, each with inline data and any number of
 * located payloads, and hands each block to a handler chosen by its id. Chapter offsets, the
 * chapter-title block and the content length together cut the text into pages of roughly 10 KB,
 * whose start offsets are kept in pageOffsets. getChapter and the image getters read pageOffsets
 * and the block list, so they give results only after parseBook has filled them.
 */
package com.netease.pris.book.formats.umd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.Log.Logger;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.TextBlock;
import com.netease.pris.image.DensityUtil;
import com.netease.util.BinaryFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UmdReader {

    /**
     * Result returned by parseBook; info values, chapters and pages are written into it as blocks
     * are processed.
     */
    private UmdHeader bookModel = new UmdHeader();

    /**
     * Blocks in the order they were found; a content block with id 10 or 241 is merged into an
     * earlier block 132 instead of getting its own entry.
     */
    private List<UmdBlock> blocks = new ArrayList<UmdBlock>();

    /**
     * Shared read cursor: checkHeader leaves it just past the header, which is where readBlocks
     * starts scanning.
     */
    private int pos = 0;

    /**
     * Start offset of each chapter in the uncompressed content, filled from block 131; empty until
     * then and set to null once the chapter titles have been processed.
     */
    private int[] chapterOffsets = new int[0];

    /**
     * Content offset where each page starts; the list index is the page id stored in each page's
     * url and looked up by getChapter.
     */
    private ArrayList<Integer> pageOffsets = new ArrayList<Integer>();

    private BinaryFile file;
    
    private String filePath = "";
    
    
    /**
     * Two-byte marker at which text is cut into pages and split into paragraphs.
     */
    private static final byte[] separator = { 0x29, 0x20 };
    
    private boolean loadImages;

    /**
     * Never throws: a null file, an open failure or a bad header or footer is only logged and
     * construction still completes; with a null file or a failed open, parseBook later returns
     * null.
     */
    public UmdReader(File aFile, boolean loadImages) {
        if (aFile == null) {
            Logger.d("UmdReader", "Umd file is NULL!");
            return;
        }

        try {
        	
            this.loadImages = loadImages;
            filePath = aFile.getPath();
            file = new BinaryFile(aFile, "r");
            if (!checkHeader()) {
                Logger.d("UmdReader", "Umd file does not start correctly: FileName="+filePath);
                return;
            }
            // The last nine bytes must be the footer marker followed by the file's own length, so
            // a truncated or padded file fails here.
            if (!checkFooter()){
            	Logger.d("UmdReader", "Umd file does not end correctly: FileName="+filePath);
                return;
            }

        } catch (Exception e) {
        	e.printStackTrace();
        	Logger.d("UmdReader", "FileName="+aFile.getPath());
        	Logger.d("UmdReader", "Exception : " + e.getMessage());
        }
    }

    /**
     * Scans all blocks first, then processes them in file order, so a handler that needs another
     * block's result (chapter titles need offsets from block 131 and the length from block 11)
     * only gets it when that block came earlier. Returns null on any exception, including a reader
     * whose file never opened.
     */
    public UmdHeader parseBook() {
        try {
            readBlocks();

            if (blocks.isEmpty()) {
                Logger.d("UmdReader", "An empty UMD file: " + filePath);
            }

            for (UmdBlock block : blocks) {
                processBlock(block);
            }

            return bookModel;
        } catch (Exception e) {
        	e.printStackTrace();
        	Logger.d("UmdReader", "FileName="+filePath);
        	Logger.d("UmdReader", "Exception : " + e.getMessage());
        }

        return null;
    }

    /**
     * Walks the file byte by byte from pos. A block header is 0x23, the id byte, two skipped
     * bytes, a length byte that counts these five bytes, then inline data; e.g. a length byte of 9
     * leaves 4 data bytes. Each following record starting with 0x24 is a 4-byte address, a 4-byte
     * length that counts the 9-byte record header, then that many payload bytes, which are
     * recorded as a location rather than read. Any other byte between blocks is skipped.
     */
    private void readBlocks() throws IOException {
        while (pos < file.length()) {

            // block header
            if (readByte(pos) == 0x23) {
                int id = UmdUtils.bytesToInt(readByte(++pos));

                pos += 2; // skip two bytes

                // The & 0xFF keeps lengths above 127 positive before the five header bytes are
                // subtracted.
                int size = (readByte(++pos) & 0xFF) - 5;

                byte[] data = readBytesAt(++pos, size);
                
                // content chunks are attached to the chapter titles block
                UmdBlock block = null;
                // When block 132 was seen earlier, content blocks become extra locations of it, so
                // its location 0 is the title list and locations 1 onward are the compressed
                // content chunks.
                if (id == 10 || id == 241){
                	block = findBlock(132);
                }
                
                if (block == null)
                	block = new UmdBlock(id, data);

                pos += size;
                
                // locations of the block's data
                while (pos < file.length() && readByte(pos) == 0x24) {

                    byte[] addressBytes = readBytesAt(++pos, 4);

                    // readBytesAt does not move pos, so pos is advanced by hand to the last byte
                    // of the value and the ++ before the next read steps past it.
                    pos += 3; // rest of the 4-byte value

                    int address = UmdUtils.bytesToInt(addressBytes);

                    byte[] sizeBytes = readBytesAt(++pos, 4);

                    pos += 3; // rest of the 4-byte value

                    size = UmdUtils.bytesToInt(sizeBytes) - 9;

                    // Rejects a negative or overrunning length before a location is recorded, so
                    // later reads of that location stay inside the file.
                    if (size < 0 || pos + 1 + (long) size > file.length()) {
                        throw new IOException("Invalid block location: position=" + (pos + 1) + ", size=" + size);
                    }

                    BlockLocation blockLocation = new BlockLocation(address, ++pos, size);

                    block.addLocation(blockLocation);

                    pos += size;

                    seekTo(pos);
                }

                // A merged block 132 is already in the list and must not be added again.
                if (!blocks.contains(block)) {
                	blocks.add(block);
                }
            } else {
                ++pos;
            }
        }
    }

    private byte readByte(final int position) throws IOException {
    	return file.readByteAt(position);
    }

    private int readBytes(byte[] buffer) throws IOException {
        return file.read(buffer);
    }

    /**
     * Checks the range against the file length in long arithmetic, so position + size cannot
     * overflow, then seeks and reads into a new array of that size.
     */
    private byte[] readBytesAt(final int position, final int size) throws IOException {
        if (position < 0 || size < 0 || position + (long) size > file.length()) {
            throw new IOException("Invalid data range: position=" + position + ", size=" + size);
        }
        seekTo(position);

        byte[] data = new byte[size];
        readBytes(data);

        return data;
    }

    private void seekTo(final int pos) throws IOException {
    	file.seek(pos);
    }

    /**
     * Returns the first block with the id, or null; a merged block 132 is found here since it
     * stays in the list.
     */
    private UmdBlock findBlock(int id) {
        if (blocks != null) {

            for (int i = 0; i < blocks.size(); i++) {

                if (blocks.get(i).getId() == id) {
                    return blocks.get(i);
                }
            }
            return null;
        }

        return null;
    }

    /**
     * Ids not listed are ignored. The cover (130) is decoded only when the reader was built with
     * loadImages.
     */
    private void processBlock(UmdBlock block) throws IOException {

        switch (block.getId()) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
                applyInfoBlock(block);
                break;
            case 131:
                readChapterOffsets(block);
                break;
            case 132:
                readChapterTitles(block);
                break;
            case 14:
                addPagesFromBlock(block);
            	break;
            case 130:
            	if (loadImages)
    				loadCover(block);
    			break;
        }
    }

    /**
     * Ids 1, 11 and 12 hold numbers: the book type byte, the uncompressed content length and the
     * file length as a little-endian int. Ids 2, 3 and 8 are decoded as text for title, author and
     * publisher; the other info ids are decoded but not stored.
     */
    private void applyInfoBlock(UmdBlock block) {
        byte[] data = block.getData();
        int id = block.getId();

        if (1 == id) {

            bookModel.setType(block.getData()[0]);

        } else if (11 == id) {
        	
        	bookModel.setContentLength(UmdUtils.bytesToInt(data));
        	
        } else if (12 == id) {
        	
        	bookModel.setFileLength(UmdUtils.bytesToInt(data));
        	
        } else {
        	
        	String s = UmdUtils.bytesToString(data);

            switch (id) {
                case 2:
                    bookModel.getBookInfo().setTitle(s);
                    break;
                case 3:
                    bookModel.getBookInfo().setAuthor(s);
                    break;
                case 8:
                    bookModel.getBookInfo().setPublisher(s);
                    break;
            }
            
        }

    }

    /**
     * Location 0 of block 131 holds one little-endian int per chapter; trailing bytes short of
     * four are dropped.
     */
    private void readChapterOffsets(UmdBlock block) throws IOException {
        BlockLocation blockLocation = block.getLocation(0);

        byte[] data = readBytesAt(blockLocation.getPosition(), blockLocation.getSize());

        chapterOffsets = UmdUtils.bytesToIntArray(data);
    }

    /**
     * Location 0 of block 132 is a run of entries, each a length byte and that many title bytes.
     * Each chapter records in its url the index of its first page, then loadChunk appends its
     * pages, so the next chapter starts at the new page count; e.g. if chapter 0 produced 3 pages,
     * chapter 1 starts at page 3.
     */
    private void readChapterTitles(UmdBlock block) throws IOException {
        BlockLocation blockLocation = block.getLocation(0);

        byte[] data = readBytesAt(blockLocation.getPosition(), blockLocation.getSize());

        int offset = 0;
        int chapterId = 0;
        int pageOffset = 0;
        while (offset < data.length) {
            // The length is an unsigned byte, so a title holds at most 255 bytes.
            int chapterTitleLength = UmdUtils.bytesToInt(data[offset]);
            final byte[] chapterTitleBytes = new byte[chapterTitleLength];

            ++offset;
            
            System.arraycopy(data, offset, chapterTitleBytes, 0, chapterTitleLength);
            String chapterTitle = UmdUtils.bytesToString(chapterTitleBytes);
            addChapter(chapterId, pageOffset, chapterTitle);

            loadChunk(chapterId);
            //make pageOffset point after current chapter pages.
            pageOffset = pageOffsets.size();
            
            offset += chapterTitleLength;
            ++chapterId;
        }
        // The offsets are only needed while pages are built.
        chapterOffsets = null;
    }

	/**
	 * Adds the chapter's start as a page and, if the chapter is longer than 10 KB, cuts further
	 * pages inside it. Chunk k of 32 KB is at location k + 1 of block 132, so an offset maps to
	 * location offset / 32768 + 1 and position offset % 32768. Each cut lies just past the first
	 * separator found at least 10 KB after the current position. A chapter index past the offset
	 * table adds nothing.
	 */
	private void loadChunk(int chapterId) {
		
		if (chapterId >= chapterOffsets.length)
			return;
		
		int pageOffset = chapterOffsets[chapterId];
		
		addPageOffset(pageOffset);
		
		int size = 0;
		// The last chapter runs to the content length from block 11; the others end where the next
		// chapter starts.
		if (chapterId == chapterOffsets.length - 1)
			size = bookModel.getContentLength() - pageOffset;
		else
			size = chapterOffsets[chapterId + 1] - pageOffset;
		
		if (size > 10*1024) {
			
			UmdBlock block = findBlock(132);
			
			int blockOffset = pageOffset / (32 * 1024);
			int blockPos = 0;
			try {
		        byte[] data = null;
		        boolean getDataAhead = true;
		        boolean firstTime = true;
		        int len = 0;
		        // Location 0 holds the titles, hence the +1.
		        blockOffset++;
		        do {
					if (getDataAhead){
						if (blockOffset < block.getLocationCount()) {
		                    BlockLocation blockLocation = block.getLocation(blockOffset);
		
		                    data = UmdUtils.inflate(readBytesAt(blockLocation.getPosition(), blockLocation.getSize()));
		                    
		                    if (firstTime) {
		                    	firstTime = false;
		                    	// Only the first chunk starts part-way; e.g. offset 40960 gives
		                    	// location 2, position 8192 and 24576 bytes left in that chunk.
		                    	blockPos = pageOffset % (32 * 1024);
		                    	len = (32 * 1024 - blockPos); 
		                    } else {
		                    	blockPos = 0;
		                    	len = 32 * 1024;
		                    }
		                } else {
		                	// No more chunks: stop without a closing page offset.
		                	return;
		                }						
					}
										       
					if (len >10*1024) {
						// cut a page of at least 10 KB at the next separator
						int chunkSize = indexOfSeparator(data, blockPos + 10*1024) + 10*1024;
						// chunkSize is the 10 KB minimum plus indexOfSeparator's count up to just
						// past the separator, or plus 0 when none remains; e.g. a separator 100
						// bytes past that point gives 102, so the page is 10342 bytes.
						blockPos += chunkSize;
						pageOffset += chunkSize;
						len -= chunkSize;
						size -= chunkSize;
						addPageOffset(pageOffset);	
						getDataAhead = false;
					} else {
						// Less than 10 KB is left in this chunk, so it is counted against the
						// chapter size and the next chunk is inflated on the next pass.
						getDataAhead = true;
						size -= len;
						blockOffset++;
					}
					// A remainder of at most 10 KB becomes the chapter's closing page offset
					// instead of a further cut.
					if (size > 0 && size <= 10*1024) {
						pageOffset += size;
						addPageOffset(pageOffset);
						break;
					}
		        } while (size>10*1024);
		    } catch (IOException e) {
		    	e.printStackTrace();
		    	Logger.d("UmdReader", "FileName="+filePath);
		    	Logger.d("UmdReader", "getChapter IOException:"+e.getMessage());
		    }
		}
	}

    /**
     * Chapter entries reuse ChapterInfo fields: author holds the chapter index and url the index
     * of its first page.
     */
    private void addChapter(int chapterId, int pageOffset, String chapterTitle) {
    	ChapterInfo chapter = new ChapterInfo(chapterId, 0);
    	chapter.author = String.valueOf(chapterId);
    	chapter.text = chapterTitle;
    	chapter.url = String.valueOf(pageOffset);
    	
       	bookModel.getBookInfo().addChapter(chapter);
    }
    
    /**
     * A page's id is its index in pageOffsets, written into both author and url; getChapter parses
     * the url back into this index.
     */
    private void addPageOffset(int pageOffset) {
    	pageOffsets.add(Integer.valueOf(pageOffset));
    	
    	int chapterId = pageOffsets.size()-1;
    	ChapterInfo chapter = new ChapterInfo(chapterId, 0);
    	chapter.author = String.valueOf(chapterId);
    	chapter.url = String.valueOf(chapterId);
    	
       	bookModel.getBookInfo().addPage(chapter);
    }
    
    /**
     * For image books the pages are rebuilt with one entry per location of block 14, each url
     * being the location index that the image getters parse back; existing pages are cleared only
     * when there is at least one image.
     */
    private void addPagesFromBlock(UmdBlock block) {
    	final ParsedBookInfo book = bookModel.getBookInfo();
    	final int size = block.getLocationCount();
    	if (book.getPages() != null && size > 0) {
    		book.getPages().clear();
    	}
    	for (int i = 0; i < size; i++) {
    		ChapterInfo chapter = new ChapterInfo(i, 0);
    		chapter.chapterIndex = i;
    		chapter.author = String.valueOf(i);
    		chapter.url = String.valueOf(i);
    		book.addPage(chapter);
    	}
    }

    /**
     * Returns the number of bytes from index to just past the first separator pair, e.g. 5 when
     * the pair sits at index + 3 and index + 4, or 0 when no pair is found; the search moves one
     * byte at a time.
     */
    private int indexOfSeparator(byte[] data, int index) {
        int pos = 0;
        int i = index;
        while (i + 1 < data.length) {
            if (data[i] == separator[0] && data[i + 1] == separator[1]) {
                pos += 2;
                return pos;
            }
            pos++;
            i++;
        }
        return 0;
    }

    /**
     * The page id comes from the url written by addPageOffset or addPagesFromBlock. For text books
     * (type 1) the page's bytes run from its offset to the next page's offset, or to the content
     * length for the last page, and are copied out of the inflated chunks and split into
     * paragraphs. For image books (type 2) a single type-10 block carries the page id as a note.
     * Other types give empty content; a missing title block, a bad range or a read error gives
     * null.
     */
    public BookContent getChapter(ChapterInfo chapterInfo) {
    	
        int chapterId = DensityUtil.toInt(chapterInfo.url);
        
    	BookContent content = new BookContent();
    	content.setCurrentChapter(chapterId);
    	content.setId(String.valueOf(chapterId));

    	if (bookModel.getType() == 1) {
			
			UmdBlock block = findBlock(132);
			if (block == null) {
				Logger.d("UmdReader", "getChapter:UmdBlockFunc.ID_CHAP_TITLE is Null!");
				return null;
			}

			int pageOffset = pageOffsets.get(chapterId);
			
			int size = 0;
			if (chapterId + 1 >= pageOffsets.size()){
				size = bookModel.getContentLength() - pageOffset;
			}
			else
				size = pageOffsets.get(++chapterId) - pageOffset;
			
			if (pageOffset < 0 || size < 0) {
				Logger.d("UmdReader", "getChapter: invalid page range, FileName=" + filePath);
				return null;
			}
			
			// Bytes not covered by the available chunks stay zero.
			byte[] data = new byte[size];
			
			try {
				
				int blockOffset = pageOffset / (32 * 1024);
				
		        blockOffset++;
		        for ( ; blockOffset < block.getLocationCount(); blockOffset++) {
		            BlockLocation blockLocation = block.getLocation(blockOffset);
		            final byte[] inflate = UmdUtils.inflate(readBytesAt(blockLocation.getPosition(), blockLocation.getSize()));
		            if (inflate == null)
		            	break;
		            
		            int blockPos = 0;
		            int len = 0;
                    // Only the first chunk is entered part-way. E.g. offset 40960 and size 30000:
                    // location 2 gives its bytes from 8192 onward, say 24576, at data[0]; location
                    // 3 gives the remaining 5424 at data[24576], found as data.length - size.
                    if (blockOffset == (pageOffset / (32 * 1024))+1) {
		            	blockPos = pageOffset % (32 * 1024);
		            	len = (inflate.length - blockPos); 
		            } else {
		            	blockPos = 0;
		            	len = inflate.length;
		            }
                    
                    // Clamped so the copy never passes the end of the page.
                    if (len > size)
                    	len = size;
                    
                    if (len <= 0)
                    	break;
                    
	        		System.arraycopy(inflate, blockPos, data, data.length - size, len);
	        		
	        		size -= len;
	        		
			        if (size <= 0)
			        	break;
		        }
		    } catch (IOException e) {
		    	e.printStackTrace();
		    	Logger.d("UmdReader", "FileName="+filePath);
		    	Logger.d("UmdReader", "getChapter IOException:"+e.getMessage());
		    	return null;
		    }

			splitParagraphs(content, data);

		} else if (bookModel.getType() == 2) {
			TextBlock block = new TextBlock(null);
			block.setType((byte) 10);
			block.setNote(String.valueOf(chapterId));
			content.addChapter(block);
		}
        
        return content;
    }

	/**
	 * Walks the bytes in two-byte steps and cuts at each aligned separator, which is dropped. Two
	 * adjacent separators give an empty paragraph, bytes after the last separator form a final
	 * one, and empty data adds nothing.
	 */
	private void splitParagraphs(BookContent content, byte[] data) {
		int last = 0;
		for (int i = 0; i + 1 < data.length; i += 2) {
			if (data[i] == separator[0] && data[i + 1] == separator[1]) {
				byte[] p = new byte[i - last];
				System.arraycopy(data, last, p, 0, i - last);
				last = i + 2;
				content.addChapter(new TextBlock(UmdUtils.bytesToString(p)));
			}
		}
		if (last < data.length) {
			byte[] p = new byte[data.length - last];
			System.arraycopy(data, last, p, 0, data.length - last);
			content.addChapter(new TextBlock(UmdUtils.bytesToString(p)));
		}
	}
    
	/**
	 * refUrl must be a decimal location index, as parseInt throws otherwise; an index past the
	 * last image gives null.
	 */
	public Bitmap getScaledImage(String refUrl, float containerW, float containerH, BitmapFactory.Options options) {
        Bitmap image = null;
        final UmdBlock block = findBlock(14);
        if (block == null) {
			Logger.d("UmdReader", "getImage:UmdBlockFunc.ID_IAMGE is Null!");
        } else {
            final int imageId = Integer.parseInt(refUrl);
            if (imageId < block.getLocationCount()) {
                image = decodeScaled(block.getLocation(imageId), containerW, containerH, options);
            }
        }

        return image;
    }
	
    /**
     * Like getScaledImage, but decodes at full size without options.
     */
    public Bitmap getImage(String refUrl) {
        Bitmap image = null;
        final UmdBlock block = findBlock(14);
        if (block == null) {
			Logger.d("UmdReader", "getImage:UmdBlockFunc.ID_IAMGE is Null!");
        } else {
            final int imageId = Integer.parseInt(refUrl);
            if (imageId < block.getLocationCount()) {
                image = decodeBitmap(block.getLocation(imageId));
            }
        }

        return image;
    }

    /**
     * The -1 container sizes make any image count as too large, giving a sample size below 1,
     * which BitmapFactory treats as 1, so the cover is decoded at full size.
     */
    private void loadCover(UmdBlock block) throws IOException {
        Bitmap bitmap = decodeScaled(block.getLocation(0), -1, -1, new BitmapFactory.Options());
        bookModel.getBookInfo().setCover(bitmap);
    }
    
    /**
     * Tries up to three times. If the caller set inJustDecodeBounds, only the bounds are decoded
     * into options. Otherwise a bounds pass sets the sample size from the image's shorter side
     * over the matching container side, e.g. 1200 x 800 in 400 x 400 gives round(800 / 400) = 2,
     * and a second pass decodes the bitmap. An OutOfMemoryError triggers a collection and a 100 ms
     * pause before the next try; any other exception ends the loop.
     */
    private Bitmap decodeScaled(BlockLocation blockLocation, float containerW, float containerH, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        int nTryLoadNum = 3;

        do {
        nTryLoadNum --;
		try {
	        byte[] data = readBytesAt(blockLocation.getPosition(), blockLocation.getSize());
	        if (options.inJustDecodeBounds) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
	        } else {
        		options.inJustDecodeBounds = true;
        		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        		
        		options.inSampleSize = 1;
        		float nWidth  = options.outWidth;
        		float nHeight = options.outHeight;
        		if( nHeight > containerH || nWidth > containerW )
        		{
        			if( nWidth > nHeight)
        			{
        				options.inSampleSize = Math.round( nHeight/containerH );
        			}
        			else
        			{
        				options.inSampleSize = Math.round( nWidth/containerW );
        			}
        		}
        		options.inJustDecodeBounds = false;
        		
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
	        }
	        
	        if (null != bitmap)
	        	return bitmap;
	        
		} catch (OutOfMemoryError e) {
			Logger.d("UmdReader", "loadBitmap load bitmap error = " + e.getMessage());
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			options.requestCancelDecode();
			    		
			System.gc();
			try {
				Thread.sleep(100);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			Logger.d("UmdReader", "loadBitmap load bitmap error = " + e.getMessage());
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
		            
				return bitmap;
			}
			break;
		}
	      
        } while (nTryLoadNum > 0);
      
	    return bitmap;
    }

    /**
     * Same retry scheme as decodeScaled, decoding at full size without options.
     */
    private Bitmap decodeBitmap(BlockLocation blockLocation) {
        Bitmap bitmap = null;
        int nTryLoadNum = 3;

        do {
        nTryLoadNum --;
		try {
	        byte[] data = readBytesAt(blockLocation.getPosition(), blockLocation.getSize());
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
	        if (null != bitmap)
	        	return bitmap;
	        
		} catch (OutOfMemoryError e) {
			Logger.d("UmdReader", "get bitmap error = " + e.getMessage());
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			    		
			System.gc();
			try {
				Thread.sleep(100);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			Logger.d("UmdReader", "get bitmap error = " + e.getMessage());
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
		            
				return bitmap;
			}
			break;
		}
	      
        } while (nTryLoadNum > 0);
      
	    return bitmap;
    }

    /**
     * Compares the first four bytes with the expected header; on success pos is left at 4, which
     * readBlocks uses as its starting point.
     */
    private boolean checkHeader() throws IOException {
        pos = 0;
        while (pos < 4) {
            final byte b = readByte(pos);

            if (b != UmdHeader.HEADER_BYTES[pos]) {
                return false;
            }
            pos++;
        }
        return true;
    }

    /**
     * The expected tail is the footer bytes followed by the file length as a little-endian int,
     * e.g. a 1000-byte file must end in E8 03 00 00; the last nine bytes are compared with it.
     */
    private boolean checkFooter() throws IOException {
    	byte[] tail;
    	int fileLen;
    	int i;
    	int j;
    	
    	tail = new byte[9];
    	
    	//set first 5 bytes
    	System.arraycopy(UmdHeader.FOOTER_BYTES, 0, tail, 0, UmdHeader.FOOTER_BYTES.length);
    	
    	fileLen = (int)(file.length());
    	
    	//set last 4 bytes
    	System.arraycopy(UmdUtils.intToBytes(fileLen), 0, tail, UmdHeader.FOOTER_BYTES.length, 4);

    	for (i = fileLen-9, j=0; i < fileLen; i++,j++){
    		if (readByte(i) != tail[j])
    			return false;
    	}
    	return true;
    }
    
}
