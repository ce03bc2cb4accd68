package com.welvador.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class DownLoadManager {
  /**
   * Writes the body to the file, creating its parent directories and replacing an older file.
   */
  public static void writeResponseBodyToDisk(ResponseBody body, String fileName)
      throws IOException {
    File file = new File(fileName);
    if (file.getParentFile() != null) {
      file.getParentFile().mkdirs();
    }
    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
      byte[] buffer = new byte[4096];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    }
  }
}
