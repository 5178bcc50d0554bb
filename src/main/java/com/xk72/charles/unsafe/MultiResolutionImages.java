/*
 * Builds AWT multi-resolution images from up to four URLs and applies image filters to every
 * resolution variant, waiting synchronously for Toolkit images to finish loading. Separately, each
 * instance holds an ordered list of cookie pairs that can be parsed from a string split on
 * semicolons, formatted back with "; " separators, searched by name and edited. The static image
 * helpers share no state with the cookie list.
 */
package com.xk72.charles.unsafe;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.MultiResolutionImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public final class MultiResolutionImages {
   /**
    * Keeps insertion order and duplicates, and getCookies hands out this list itself.
    */
   private final List<com.xk72.proxy.lib.cookies.CookiePair> cookies = new ArrayList<>();

   public static @Nullable Image loadImage(URL... args) {
      List<Image> images = new ArrayList<>();

      // Exactly the first four entries are read, so the caller must pass at least four URLs; null
      // entries are skipped and any entries after the fourth are ignored.
      for(int i = 0; i < 4; ++i) {
         @Nullable URL cur;
         if ((cur = args[i]) != null) {
            images.add(Toolkit.getDefaultToolkit().createImage(cur));
         }
      }

      Image[] arr;
      return combineImages(arr = images.toArray(new Image[images.size()]));
   }

   private static @Nullable Image combineImages(Image... args) {
      List<Image> buf = new ArrayList<>();

      for(int i = 0; i < args.length; ++i) {
         Image ib = args[i];
         BufferedImage image;
         // Buffered images are used as they are; other images are loaded first and redrawn into a
         // buffer, and ones that fail to load are dropped. If none survive, the result is null.
         if (ib instanceof BufferedImage) {
            image = (BufferedImage)ib;
         } else if (!isImageLoaded(ib)) {
            image = null;
         } else {
            // copy the loaded image into a new ARGB buffer
            image = new BufferedImage(ib.getWidth(null), ib.getHeight(null), 2);
            Graphics2D g2d;
            (g2d = image.createGraphics()).drawImage(ib, 0, 0, (ImageObserver)null);
            g2d.dispose();
         }

         @Nullable BufferedImage curImage;
         if ((curImage = image) != null) {
            buf.add(curImage);
         }
      }

      if (!buf.isEmpty()) {
         return new BaseMultiResolutionImage(buf.toArray(new BufferedImage[buf.size()]));
      } else {
         return null;
      }
   }

   private static boolean isImageLoaded(Image resultImage) {
      final boolean[] loaded = new boolean[]{false};
      // ALLBITS (32), ERROR (64) and ABORT (128) are the standard ImageObserver flags: the
      // observer asks for more updates until the whole image has arrived or loading ended in error
      // or abort, then wakes the waiting thread and stops.
      ImageObserver obs = (ImageObserver)((img, infoflags, x, y, width, height) -> {
            if ((width == -1 || height == -1 || (infoflags & 32) == 0) && (infoflags & 128) == 0 && (infoflags & 64) == 0) {
               return true;
            } else {
               synchronized(loaded) {
                  loaded[0] = true;
                  loaded.notify();
                  return false;
               }
            }
         });
      synchronized(loaded) {
         // Calling getWidth with the observer starts loading; the wait ends once the width is
         // known or the observer fires, and an interrupt ends it early.
         while(!loaded[0] && resultImage.getWidth(obs) == -1) {
            try {
               loaded.wait();
            } catch (InterruptedException e) {
               break;
            }
         }
      }

      // Success is judged only by both dimensions being known, not by whether every pixel arrived.
      return resultImage.getWidth((ImageObserver)null) >= 0 && resultImage.getHeight((ImageObserver)null) >= 0;
   }

   public static Image filterImage(Image image, ImageFilter imageFilter) {
      // Each resolution variant is filtered on its own and rewrapped in the same order, so the
      // variants stay aligned with their originals.
      if (image instanceof MultiResolutionImage) {
         Function<Image, Image> filter = (img) -> {
            return filterImageVariant(img, imageFilter);
         };
         Image image2 = image;
         Image withFilteredImageIndex;
         if (image instanceof MultiResolutionImage) {
            List<Image> s;
            withFilteredImageIndex = new BaseMultiResolutionImage((Image[])(s = (List)((MultiResolutionImage)image2).getResolutionVariants().stream().map(filter).collect(Collectors.toList())).toArray(new Image[s.size()]));
         } else {
            withFilteredImageIndex = (Image)filter.apply(image2);
         }

         return withFilteredImageIndex;
      } else {
         return filterImageVariant(image, imageFilter);
      }
   }

   private static Image filterImageVariant(Image image, ImageFilter imageFilter) {
      FilteredImageSource fis = new FilteredImageSource(image.getSource(), imageFilter);
      Image filteredImage;
      // Blocks until the filtered image loads, but the load result is ignored, so the image is
      // returned even if filtering failed.
      isImageLoaded(filteredImage = Toolkit.getDefaultToolkit().createImage(fis));
      return filteredImage;
   }

   public final MultiResolutionImages addAll(MultiResolutionImages cookies) {
      this.cookies.addAll(cookies.cookies);
      return this;
   }

   @Override
   public final String toString() {
      return this.cookies.toString();
   }

   public static String formatCookies(MultiResolutionImages image) {
      StringBuffer buf = new StringBuffer();
      appendCookies(image, buf);
      return buf.toString();
   }

   public static MultiResolutionImages parseCookies(String cookieValue) {
      // Splits on every ';' and hands each character range to the pair parser without trimming:
      // "a=1; b=2" gives the ranges "a=1" and " b=2". The last range is always parsed, so an empty
      // string or a trailing ';' yields one empty range.
      int valueLen = (cookieValue = cookieValue).length();
      char[] value = new char[valueLen];
      cookieValue.getChars(0, valueLen, value, 0);
      MultiResolutionImages image = new MultiResolutionImages();
      int nameStart = 0;

      for(int i = 0; i < valueLen; ++i) {
         if (value[i] == ';') {
            image.addCookie(com.xk72.proxy.lib.cookies.CookiePair.parse(value, nameStart, i));
            nameStart = i + 1;
         }
      }

      image.addCookie(com.xk72.proxy.lib.cookies.CookiePair.parse(value, nameStart, valueLen));
      return image;
   }

   private static void appendCookies(MultiResolutionImages image, StringBuffer buf) {
      int size = image.size();

      for(int i = 0; i < size; ++i) {
         // The separator goes only between pairs, so a single pair gets none and an empty list
         // gives an empty string.
         if (i > 0) {
            buf.append("; ");
         }

         image.getCookieAt(i).appendTo(buf);
      }

   }

   public final List<com.xk72.proxy.lib.cookies.CookiePair> getCookies() {
      return this.cookies;
   }

   public final void addCookie(com.xk72.proxy.lib.cookies.CookiePair image) {
      this.cookies.add(image);
   }

   public final com.xk72.proxy.lib.cookies.CookiePair findCookie(String image) {
      // Matches the first pair whose name is the same reference as the argument, which also covers
      // null, or equals it ignoring case, so "SESSION" finds "session". Returns null if nothing
      // matches.
      Iterator<com.xk72.proxy.lib.cookies.CookiePair> iterator = this.cookies.iterator();

      com.xk72.proxy.lib.cookies.CookiePair cur;
      do {
         if (!iterator.hasNext()) {
            return null;
         }
      } while((cur = (com.xk72.proxy.lib.cookies.CookiePair)iterator.next()).getName() != image && (cur.getName() == null || !cur.getName().equalsIgnoreCase(image)));

      return cur;
   }

   public final boolean removeCookie(com.xk72.proxy.lib.cookies.CookiePair image) {
      return this.cookies.remove(image);
   }

   public final boolean isEmpty() {
      return this.cookies.isEmpty();
   }

   public final int size() {
      return this.cookies.size();
   }

   public final com.xk72.proxy.lib.cookies.CookiePair getCookieAt(int image) {
      return (com.xk72.proxy.lib.cookies.CookiePair)this.cookies.get(image);
   }
}
