package com.raltetor.svassist.ui;

import com.raltetor.svassist.common.util.EcLog;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * EcImages
 *   Root to images caching mechanism.
 */
public class EcImages
{
  private static final String iconPathPrefix;
  private static final IPath basePath;
  private static ImageRegistry imageRegistry;
  private static URL bundleRoot;
  private static final String iconExtension;
  private static final int iconExtensionLength;
  public static final ImageDescriptor DESC_FILE_SV;
  public static final ImageDescriptor DESC_FILE_SVH;
  private static final String[] lookupStrings;

  /* Decodes the packed string table in two parts, then sets up the registry */
  static
  {
    String[] decoded = new String[9];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0007';
    int pos = -1;
    int offset = 68;
    boolean lastPart = false;
    while (packedLength > 0)
    {
      pos++;
      decoded[count++] = decodeString(offset, xorChars(packed.substring(pos, pos + chunkLength)));
      if ((pos += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastPart)
      {
        break;
      }
      lastPart = true;
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0015';
      pos = -1;
      offset = 44;
    }
    lookupStrings = decoded;
    iconPathPrefix = lookupStrings[0];
    iconExtension = lookupStrings[8];
    basePath = new Path(lookupStrings[2]);
    imageRegistry = EcUiPlugin.getDefault().getImageRegistry();
    bundleRoot = EcUiPlugin.getDefault().getBundle().getEntry("");
    iconExtensionLength = lookupStrings[8].length();
    DESC_FILE_SV = getCachedDescriptorByFileName(lookupStrings[5]);
    DESC_FILE_SVH = getCachedDescriptorByFileName(lookupStrings[6]);
  }

  private static  ImageDescriptor getOrCreateDescriptor(String prefix, String name)
  {
    ImageDescriptor desc =
      imageRegistry.getDescriptor(cacheKey(name));
    if (desc == null) {
      desc = createAndCacheDescriptor(prefix, name);
    }
    return desc;
  }

  public static ImageDescriptor getCachedDescriptorByFileName(String name)
  {
    return getOrCreateDescriptor(lookupStrings[3], name);
  }
  
  public static ImageDescriptor getCachedDescriptor(String name)
  {
    return getOrCreateDescriptor("", name);
  }
  
  private static String cacheKey(String name)
  {
    StringBuilder cacheEntry = new StringBuilder(lookupStrings[4]);
    cacheEntry.append(name);
    return cacheEntry.toString();
  }
  
  private static ImageDescriptor createAndCacheDescriptor(String prefix, String name)
  {
    ImageDescriptor desc = ImageDescriptor.createFromURL(resolveUrl(prefix, name));
    imageRegistry.put(cacheKey(name), desc);
    return desc;
  }

  public static Image getByFileName(String name)
  {
    Image image = imageRegistry.get(cacheKey(name));
    
    if(image == null && getCachedDescriptorByFileName(name) != null)
    {
      image = imageRegistry.get(cacheKey(name));
    }
    return image;
  }
  public static Image get(String name)
  {
    Image image = imageRegistry.get(cacheKey(name));
    
    if(image == null && getCachedDescriptor(name) != null)
    {
      image = imageRegistry.get(cacheKey(name));
    }
    return image;
  }
 
  public static Image getUnManaged(String name)
  {
    Image image = null;
    ImageDescriptor id = ImageDescriptor.createFromURL(resolveUrl("", name));
    
    if (id == null)
    {
      id = ImageDescriptor.getMissingImageDescriptor();
    }

    if (id != null) {
      image = id.createImage(true);
    }
    return image;
  }
  
  private static URL resolveUrl(String prefix, String name)
  {
    URL url = null;
    if (name==null){return url;}
    StringBuffer iconName = new StringBuffer(name.startsWith(prefix) ? "" : prefix);
    iconName.append(name);
    try
    {
      url = new URL(bundleRoot, iconName.toString());
    }
    catch (MalformedURLException e)
    {
      EcLog.exception(new StringBuilder(lookupStrings[7]).append(name).append(lookupStrings[1]).toString(), e);
    }
    return url;
  }
  
  public static ImageDescriptor createImageDescriptor(Bundle bundle, IPath path, boolean useMissingImageDescriptor)
  {  
    URL url = FileLocator.find(bundle, path, null);
    if (url != null) {
      return ImageDescriptor.createFromURL(url);
    }
    if (useMissingImageDescriptor) {
      return ImageDescriptor.getMissingImageDescriptor();
    }
    return null;
  }

  private static char[] xorChars(String seq)
  {
    char[] chars = seq.toCharArray();
    if(chars.length == 1)
    {
      chars[0] = (char)(chars[0]^0xc);
    }  
    return chars;
  }

  private static String decodeString(int offset, char[] seq)
  {
    for(int i=0; i<seq.length; i++)
    {
      switch (i%7)
      {
        case 6:
          seq[i] = (char) (seq[i]^(offset^12));
          break;
        case 5:
          seq[i] = (char) (seq[i]^(offset^101));
          break;
        case 4:
          seq[i] = (char) (seq[i]^(offset^59));
          break;
        case 3:
          seq[i] = (char) (seq[i]^(offset^47));
          break;
        case 2:
          seq[i] = (char) (seq[i]^(offset^50));
          break;
        case 1:
          seq[i] = (char) (seq[i]^(offset^42));
          break;
        default:
          seq[i] = (char) (seq[i]^(offset^3));
          break;
      }   
    }
    return new String(seq).intern();
  }
}
