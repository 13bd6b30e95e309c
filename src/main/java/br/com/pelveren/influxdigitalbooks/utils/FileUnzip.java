/*
 * Extracts a zip file into a root folder given at construction, and can delete the source archive
 * afterwards. unzip walks the entries in order and skips any whose name contains MACOSX or whose
 * canonical path falls outside the root. It creates folders for directory entries and parent
 * folders for file entries, then copies the file contents. Paths are built by plain concatenation,
 * so the root must end with a separator or every entry fails the inside-root check. It returns
 * false if any exception stops extraction, leaving entries already written in place.
 */
package br.com.pelveren.influxdigitalbooks.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUnzip {

    String rootPath;
    public FileUnzip(String rootPathAux)
    {
        this.rootPath = rootPathAux;
    }

    public Boolean unzip(String _zipFile) {
        boolean isEfetuado = true;
        ZipInputStream zis;
        try {

            File file = new File(_zipFile);
            FileInputStream fis = new FileInputStream(file);
            zis = new ZipInputStream(fis);
            String rootCanonical = new File(rootPath).getCanonicalPath();
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
            	
            	String filename = ze.getName();            	
            	// entries must not resolve outside the target folder
            	boolean insideRoot = new File(rootPath + filename).getCanonicalPath().startsWith(rootCanonical + File.separator);
            	if(!filename.contains("MACOSX") && insideRoot)
            	{

	                if (ze.isDirectory())

	                {

	                	// Need to create directories if not exists, or
	                    // it will generate an Exception...
	                
	           		    dirChecker(filename);
	                    
	                } else {
	
	
	                    // Archives may list files without entries for their folders.
	                    new File(rootPath + filename).getParentFile().mkdirs();
	                    FileOutputStream fout = new FileOutputStream(rootPath + filename);
	                    // The buffered stream reads from zis only up to the end of the current
	                    // entry; it is not closed, because closing it would close the whole
	                    // archive stream.
	                    BufferedInputStream in = new BufferedInputStream(zis);
	                    BufferedOutputStream out = new BufferedOutputStream(fout);
	                    byte b[] = new byte[1024];
	                    int n;
	                    while ((n = in.read(b, 0, 1024)) >= 0) {
	                        out.write(b, 0, n);
	                    }
	
	                    zis.closeEntry();
	                    out.close();
	                }
            	}
            	else {
						zis.closeEntry();
            		
            	}

            }
            zis.close();
        } catch (Exception e) {
            System.out.println(e);
            isEfetuado = false;
        }
        return isEfetuado;
    }

    private void dirChecker(String dir) {
        File f = new File(rootPath + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
       
    /**
     * Deletes the file at the given path and logs the warning whether or not the delete succeeded.
     */
    public void deletarArquivo(String caminhoZip){

        File myFile = new File(caminhoZip);

        myFile.delete();

        Log.w("INSERT", "efetuarInsertProduto: Arquivo de origem deletado ...");
    }
}
