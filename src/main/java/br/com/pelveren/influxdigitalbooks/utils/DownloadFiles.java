/*
 * Downloads a book package from its URL into an app-specific external folder named after the
 * book's code, reporting progress through the Book. The two-argument constructor creates the
 * target folder and takes the file name from the text after the URL's last slash. downloadFile
 * then streams the bytes there and returns the saved path, or the string "erro" on any exception.
 * The check methods resolve a given URL's file name against the external files root and overwrite
 * the url and filename fields as they do.
 */
package br.com.pelveren.influxdigitalbooks.utils;

import android.content.Context;
import android.util.Log;

import br.com.pelveren.influxdigitalbooks.data.Book;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFiles {
    public String filename = "";

    private String url = "";

    private Context act;
    private Book book;
    private String audioFilePath;




    /**
     * Only stores the context; book and audioFilePath, which downloadFile uses, stay unset with
     * this constructor.
     */
    public DownloadFiles(Context act)
    {
        this.act = act;
    }


    public DownloadFiles(Book item, Context act)
    {
        this.book = item;
        String code = item.getCode();
        String version = item.getUrlPack();
        // Target folder is <external files>/livros/digitalbooks/<code>/, ending in a slash so the
        // file name can be appended directly.
        audioFilePath= act.getExternalFilesDir("livros").getAbsolutePath()+"/digitalbooks/"+code+"/";
        checkFolderExists(audioFilePath);
            //setando a url raiz de download
            this.url = version;
            // Example: for a URL ending in /packs/ABC.zip, filename becomes ABC.zip; with no slash
            // it stays empty.
            int pos = this.url.lastIndexOf("/");
            if (pos != -1)
            {
                filename = this.url.substring(pos + 1, this.url.length());
            }

    }


	public void checkFolderExists(String caminho)
	
	{
		File f = new File(caminho);

        if (!f.exists())
        {
            f.mkdirs();
        }
		
	}
	
	
	/**
	 * Sets url and filename the same way checkFileExist does, but discards the existence result
	 * and starts no download.
	 */
	public void checkFileExistsandDownload(String urlaux)
	{
		this.url = urlaux;
		int pos = urlaux.lastIndexOf("/");
		if(pos != -1)
		  {
		   filename = urlaux.substring(pos+1, urlaux.length());
		  }
		
		 File file=new File(act.getExternalFilesDir(null), filename);
		 
		 file.exists();
		 
	}
	
	public boolean checkFileExist(String urlaux)
	{
		this.url = urlaux;
		int pos = urlaux.lastIndexOf("/");
		if(pos != -1)
		  {
		   filename = urlaux.substring(pos+1, urlaux.length());
		  }
		
		 // Looks in the root of the external files directory, not in the book folder that
		 // downloadFile writes to.
		 File file=new File(act.getExternalFilesDir(null), filename);
		 
		 if (file.exists())
				{
			     return true; //exists
				}
		 else
		 {
		    return false; //not exist
		 }
		 
	}
	
	
	public String downloadFile()
	{
		
		 try {

             URL url = new URL(this.url);
             URLConnection connection = url.openConnection();
             connection.connect();

             // this will be useful so that you can show a typical 0-100%
             // progress bar
             int lengthOfFile = connection.getContentLength();

             Log.d("ANDRO_ASYNC", "Length of file: " + lengthOfFile);
             // input stream to read file - with 8k buffer
             InputStream input = new BufferedInputStream(url.openStream());

             // Output stream to write file
             OutputStream output = new FileOutputStream(audioFilePath + this.filename);

             // Copies in 1 KB chunks and writes only count bytes, since a read may fill just part
             // of the buffer.
             byte data[] = new byte[1024];
             long total = 0;
             int count;

             while ((count = input.read(data)) != -1) 
             {
                 total += count;
                 
             	 // total is a long, so total * 100 cannot overflow; a length of -1 (unknown) or 0
             	 // skips the update. Example: 512000 of 1024000 bytes sets 50.
             	 if(lengthOfFile > 0) // only if total length is known
             	 {
             		this.book.setPercdown((int) (total * 100 / lengthOfFile));
             	 }
                 // writing data to file
                 output.write(data, 0, count);
             }

             // flushing output
             output.flush();

             // closing streams
             output.close();
             input.close();

         } catch (Exception e)
         {
            e.printStackTrace(); 
            return "erro";
         }
		
		  // The returned path is the folder plus the file name, the same path the output stream
		  // wrote to.
		  return audioFilePath + this.filename;
		
	}

	
	
}
