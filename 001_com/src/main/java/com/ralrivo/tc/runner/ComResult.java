/*
 * Collects the outcome of running one component tree node: log and error messages, image names,
 * and the raw bytes of images, files and videos. Each setter copies its argument, so the caller
 * can reuse its arrays afterwards. A null or zero-length argument is ignored and the earlier value
 * stays. The getters hand back the stored arrays themselves, not copies.
 */
package com.ralrivo.tc.runner;

import com.lormeria.component.ComponentTreeNode;

public class ComResult
{

    /**
     * The node is fixed here; there is no setter to change it later.
     */
    public ComResult(ComponentTreeNode ctn)
    {
        this.ctn = ctn;
    }

    public ComponentTreeNode getCom()
    {
        return ctn;
    }

    public String[] getErrmsgs()
    {
        // The stored array is returned itself, so a caller that edits it changes this result.
        return errmsgs;
    }

    public byte[][] getFiles()
    {
        return files;
    }

    public void setFiles(byte newFiles[][])
    {
        // Null or empty input leaves files as before, which is null if never set, so this setter
        // cannot clear them.
        if(newFiles == null || newFiles.length == 0)
        {
            return;
        } else
        {
            files = new byte[newFiles.length][];
            for(int i = 0; i < newFiles.length; i++)
            {
                // Each inner array is copied as well, which is a deep copy. A null inner element
                // would throw NullPointerException on its length.
                files[i] = new byte[newFiles[i].length];
                System.arraycopy(newFiles[i], 0, files[i], 0, newFiles[i].length);
            }
            return;
        }
    }

    public byte[][] getVideos()
    {
        return videos;
    }

    public void setVideos(byte newVideos[][])
    {
        if(newVideos == null || newVideos.length == 0)
        {
            return;
        } else
        {
            videos = new byte[newVideos.length][];
            for(int i = 0; i < newVideos.length; i++)
            {
                videos[i] = new byte[newVideos[i].length];
                System.arraycopy(newVideos[i], 0, videos[i], 0, newVideos[i].length);
            }
            return;
        }
    }

    public void setErrmsgs(String newErrmsgs[])
    {
        if(newErrmsgs == null || newErrmsgs.length == 0)
        {
            return;
        } else
        {
            // Strings are immutable, so copying the array alone detaches it from the caller.
            errmsgs = new String[newErrmsgs.length];
            System.arraycopy(newErrmsgs, 0, errmsgs, 0, newErrmsgs.length);
            return;
        }
    }

    public byte[][] getImages()
    {
        return images;
    }

    public void setImages(byte newImages[][])
    {
        if(newImages == null || newImages.length == 0)
        {
            return;
        } else
        {
            images = new byte[newImages.length][];
            for(int i = 0; i < newImages.length; i++)
            {
                images[i] = new byte[newImages[i].length];
                System.arraycopy(newImages[i], 0, images[i], 0, newImages[i].length);
            }
            return;
        }
    }

    public String[] getImgnames()
    {
        return imgnames;
    }

    public void setImgnames(String newImgnames[])
    {
        if(newImgnames == null || newImgnames.length == 0)
        {
            return;
        } else
        {
            imgnames = new String[newImgnames.length];
            System.arraycopy(newImgnames, 0, imgnames, 0, newImgnames.length);
            return;
        }
    }

    public String[] getLogmsgs()
    {
        return logmsgs;
    }

    public void setLogmsgs(String newLogmsgs[])
    {
        if(newLogmsgs == null || newLogmsgs.length == 0)
        {
            return;
        } else
        {
            logmsgs = new String[newLogmsgs.length];
            System.arraycopy(newLogmsgs, 0, logmsgs, 0, newLogmsgs.length);
            return;
        }
    }

    /**
     * Arrays stay null until their setter gets non-empty input.
     */
    private ComponentTreeNode ctn;
    private String logmsgs[];
    private String errmsgs[];
    private String imgnames[];
    private byte images[][];
    private byte files[][];
    private byte videos[][];
}
