/*
 * Shared byte counters and percentages for one upload run. setStage maps a 0-100 value within a
 * stage onto the book percent: hashing fills 0-10, sending 10-90 and cover plus info 90-100, e.g.
 * setStage(2, 50) gives 50.
 */
package com.netease.service.sync;

class UploadProgress
{
    public long bookSize;

    public long bookSent;

    public long totalSize;

    public long totalSent;

    //Cached percent, from 0 to 100
    private int percent;

    public int lastPercent;

    public int totalPercent;

    public int extraCount;

    final BookUploader owner;

    UploadProgress(BookUploader bookUploader)
    {
        this.owner = bookUploader;
        this.percent = 0;
        this.lastPercent = 0;
        this.totalPercent = 0;

        this.extraCount = 0;
    }

    public void setStage(int stage, int totalPercent)
    {
        switch (stage)
        {
        case 1: //Hashing
            percent = (totalPercent * 10) / 100;
            break;

        case 2: //Upload
            percent = (totalPercent * 80) / 100 + 10;
            break;

        case 3: //Resource, update
            percent = (totalPercent * 10) / 100 + 90;
            break;

        }
    }

    public int getPercent()
    {
        return percent;
    }

    /**
     * With a single book the book percent serves as the total, since it also covers hashing and
     * info; otherwise the byte-based totalPercent is used.
     */
    public int getTotalPercent()
    {
        return (bookSize == totalSize ? percent : totalPercent);
    }

}
