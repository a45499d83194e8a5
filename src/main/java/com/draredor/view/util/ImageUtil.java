/*
 * Reads an image from the classpath under resource/image/, re-encodes it in the requested format
 * and returns the bytes as a Base64 string. After an I/O failure it logs the error and returns
 * null.
 */
package com.draredor.view.util;

import com.draredor.view.LogUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import jennifer.util.Base64;

public class ImageUtil {

    private static final String BASE_DIR = "resource/image/";

    /**
     * 클래스패스의 이미지를 읽어 Base64 문자열로 반환함.
     *
     * @param imageName
     * @param imgType
     * @return
     */
    public static String getEncodeBase64Str(String imageName, String imgType) {
        String imageString = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            BufferedImage img = ImageIO.read(ImageUtil.class.getClassLoader().getResource(BASE_DIR + imageName));
            // write returns false when no writer handles imgType. Turning that into an IOException
            // sends it through the same log-and-return-null path.
            if (!ImageIO.write(img, imgType, bos)) {
                throw new IOException("No image writer can encode this image as " + imgType);
            }
            byte[] imageBytes = bos.toByteArray();
            imageString = Base64.encode(imageBytes);
        } catch (IOException ex) {
            LogUtil.error(ex);
        }
        return imageString;
    }
}
