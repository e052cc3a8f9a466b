/*
 * Describes one book to upload by id or path, with a type set by whichever factory built it;
 * blocks can be attached afterwards through setBlocks.
 */
package com.netease.service.sync;

import com.netease.pris.atom.data.Subscribe;

public class UploadTask
{

    private String bookId = null;

    private String[] blocks = null;

    private int type = 0;

    public static int TYPE_SINGLE = 0;

    public static int TYPE_REDUCE = 1;

    public static int TYPE_LOCAL  = 2;

    public static int TYPE_SHARE  = 3;

    private int status = 0;

    private String message = null;

    /**
     * A reduce flag wins over a share flag; a subscription with neither keeps type 0, the same
     * value as TYPE_SINGLE.
     */
    public static UploadTask fromSubscribe(
            Subscribe s)
    {
        UploadTask t = new UploadTask();
        t.bookId = s.getId();

        if (s.hasBookReduce())
        {
            t.type = TYPE_REDUCE;
        }
        else
        {
            if (s.hasBookShare())
            {
                t.type = TYPE_SHARE;
            }
        }
        return t;
    }

    /**
     * The path is stored in bookId, and only the type set here lets isLocal tell it apart from an
     * id.
     */
    public static UploadTask fromPath(
            String path)
    {
        UploadTask t = new UploadTask();
        t.bookId = path;
        t.type = TYPE_LOCAL;
        return t;
    }

    public static UploadTask fromId(
            String id)
    {
        UploadTask t = new UploadTask();
        t.bookId = id;
        t.type = TYPE_SINGLE;
        return t;
    }

    public String getBookId()
    {
        return bookId;
    }

    public String[] getBlocks()
    {
        return blocks;
    }

    public void setBlocks(
            String[] blocks)
    {
        this.blocks = blocks;
    }

    public int getType()
    {
        return type;
    }

    public boolean isLocal()
    {
        return type == TYPE_LOCAL;
    }

    /**
     * Only TYPE_SINGLE counts as a book; reduce, share and local tasks return false.
     */
    public boolean isBook()
    {
        return type == TYPE_SINGLE;
    }

    public int getStatus()
    {
        return status;
    }

    public String getMessage()
    {
        return message;
    }
}
