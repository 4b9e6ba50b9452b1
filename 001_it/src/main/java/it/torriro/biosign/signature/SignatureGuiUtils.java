/*
 * Turns ISO channel samples into a signature bitmap and can stamp a demo watermark on it.
 * getSignatureBitmap finds the bounding box of the pen-down samples and scales it with
 * getDrawingScale to fit 1200 by 1200. It then splits the samples into pen-down strokes and draws
 * them with a width that depends on pressure. composeSignatureImageData checks the activation
 * profile and, in demo mode, watermarks a copy of the bitmap. getSignatureText only forwards to
 * SignatureUtils.
 */
package it.torriro.biosign.signature;

import it.torriro.biosign.activation.ActivationProfile;
import it.torriro.biosign.iso.SignatureChannelData;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SignatureGuiUtils {
    
    /**
     * Returns the smaller of the two target-to-source ratios, so the scaled source fits the target
     * on both axes and keeps its aspect ratio. For a 300 by 100 source and a 1200 by 1200 target
     * the ratios are 4.0 and 12.0, so the result is 4.0.
     */
    public static float getDrawingScale(int sourceWidth, int sourceHeight,
            int targetWidth, int targetHeight) {
        
        float xRatio;
        float yRatio;

        xRatio = ((float) targetWidth )  / sourceWidth  ;
        yRatio = ((float) targetHeight)  / sourceHeight ;

        if (xRatio > yRatio) 
        {
            return yRatio;
        }
        else
        {
            return xRatio;   
        }
    }
    
    /**
     * One sample already mapped to bitmap pixels, together with the stroke used to draw the
     * segment that ends at it.
     */
    private static class StylusPoint {
        private final Point2D point;
        private final BasicStroke stroke;

        public StylusPoint(double x, double y, float widthFactor) {
            this.point = new Point2D.Double(x,y);
            this.stroke = new BasicStroke(widthFactor);
        }

        public Point2D getPoint() {
            return point;
        }

        public BasicStroke getStroke() {
            return stroke;
        }
        
    }
    
    public static BufferedImage getSignatureBitmap(int samplePointsSequenceSize,
            SignatureChannelData xChannel, SignatureChannelData yChannel, 
            SignatureChannelData pressureChannel, int minPenTouchForce,
            Rectangle2D signatureInputFrameRect) {
        
        //Calculate the size of the bitmap
        int xPointMin = Integer.MAX_VALUE, yPointMin =Integer.MAX_VALUE,
                xPointMax=Integer.MIN_VALUE,yPointMax= Integer.MIN_VALUE;
                       
        // Only samples whose pressure is above minPenTouchForce count toward the box, so pen
        // positions without contact do not widen the image.
        for (int i = 0; i < samplePointsSequenceSize; i++) {
            if (pressureChannel.getPoint(i) > minPenTouchForce) {
                if (xPointMin > xChannel.getPoint(i)) 
                        xPointMin = xChannel.getPoint(i);
                if (yPointMin > yChannel.getPoint(i)) 
                        yPointMin = yChannel.getPoint(i);
                
                if (xPointMax < xChannel.getPoint(i))
                        xPointMax = xChannel.getPoint(i);
                if (yPointMax < yChannel.getPoint(i))
                        yPointMax = yChannel.getPoint(i);
            }
        }

        // The input frame can only enlarge the box. A signature drawn inside the frame keeps the
        // frame's full extent instead of being cropped to the ink.
        if (signatureInputFrameRect != null) {
            if (xPointMin > signatureInputFrameRect.getMinX()) {
                xPointMin = (int)signatureInputFrameRect.getMinX();
            }
            if (xPointMax < signatureInputFrameRect.getMaxX()) {
                xPointMax = (int)signatureInputFrameRect.getMaxX();
            }
            if (yPointMin > signatureInputFrameRect.getMinY()) {
                yPointMin = (int)signatureInputFrameRect.getMinY();
            }
            if (yPointMax < signatureInputFrameRect.getMaxY()) {
                yPointMax = (int)signatureInputFrameRect.getMaxY();
            }
        }

        int maxPenWidth = 6;
        int xResolution = 1200; 
        int yResolution = 1200;
        // The box is scaled to fit 1200 by 1200, then padded by 2 plus one pen width on each side.
        // A 300 by 100 box gives scale 4.0 and a 1214 by 414 bitmap.
        int signatureWidth = xPointMax - xPointMin;
        int signatureHeight = yPointMax - yPointMin;
        float lcdDisplayScale = getDrawingScale(signatureWidth,signatureHeight,
                                                xResolution , yResolution);

        //Leave a margin of one pen width on each side
        int sigBmpWidth =  (int) ((signatureWidth) * lcdDisplayScale) + 2 + 2 * maxPenWidth;
        int sigBmpHeigth = (int) ((signatureHeight) * lcdDisplayScale) + 2 + 2 * maxPenWidth;
        int samplePointIndex = 0;

        List<List<StylusPoint>> strokeCollection = new ArrayList<>();

        //Read the iso informations
        while (samplePointIndex < samplePointsSequenceSize) {
            // Skips pen-up samples; the next loop then collects one unbroken pen-down run as a
            // stroke. An empty run, such as trailing pen-up samples, is not added.
            while (samplePointIndex < samplePointsSequenceSize &&
                    pressureChannel.getPoint(samplePointIndex) <= minPenTouchForce)
                samplePointIndex++;
            List<StylusPoint> pointCollection = new ArrayList<>();
            while (samplePointIndex < samplePointsSequenceSize &&
                    pressureChannel.getPoint(samplePointIndex) > minPenTouchForce) {
                // Coordinates are shifted by the box minimum, scaled, then offset by maxPenWidth
                // so they land inside the margin.
                int x = ((int) ((xChannel.getPoint(samplePointIndex) - xPointMin ) * lcdDisplayScale)) + maxPenWidth;
                int y = ((int) ((yChannel.getPoint(samplePointIndex) - yPointMin ) * lcdDisplayScale)) + maxPenWidth;
                // Stroke width is maxPenWidth times pressure divided by the channel maximum.
                // Pressure 512 with a maximum of 1024 gives a width of 3.0.
                pointCollection.add(new StylusPoint(x, y,
                        maxPenWidth *
                        (float)pressureChannel.getPoint(samplePointIndex) / pressureChannel.getMaxValue().intValue()));
                samplePointIndex++;
            }
            if (pointCollection.size() > 0)  {
                strokeCollection.add(pointCollection);
            }

        }

        Color penColor = new Color(0,0,180); 
        // An ABGR image that is never filled keeps a transparent background, so only the blue ink
        // is opaque.
        BufferedImage signatureBitmap = new BufferedImage(sigBmpWidth,sigBmpHeigth, BufferedImage.TYPE_4BYTE_ABGR); 
        Graphics2D visual = signatureBitmap.createGraphics();   
        visual.setColor(penColor);
        visual.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);         
        visual.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);     
        visual.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);     
        
        for (List<StylusPoint> pointCollection : strokeCollection) {
            StylusPoint prev=null;
            // Each segment uses the stroke of its end point, so a stroke with a single sample
            // draws nothing.
            for (StylusPoint point : pointCollection) 
            {
                if (prev!=null) {
                    visual.setStroke(point.getStroke());     
                    visual.draw(new Line2D.Double(prev.getPoint(), point.getPoint()));       
                }
                prev = point;
            }
        }
        
        return signatureBitmap;
    }

    /**
     * Composes the signature image data (draw the watermark if demo mode)
     * @param sf
     * @param signatureBitmap
     * @return The composed signature image
     * @throws IOException
     */
    public static BufferedImage composeSignatureImageData(ServiceFactory sf, BufferedImage signatureBitmap) throws IOException {
        // The profile is looked up from the service factory on each call, and its demo flag
        // decides whether a watermark is applied.
        ActivationProfile profile=(ActivationProfile)sf.getService("biosign.ActivationProfile");
        if (profile.getData().isDemo()) {
            // Demo mode draws onto a copy of the same size and type, so the caller's bitmap stays
            // unchanged. Otherwise the original instance is returned.
            BufferedImage signatureBitmapCopy = new BufferedImage(signatureBitmap.getWidth(), 
                    signatureBitmap.getHeight(), 
                    signatureBitmap.getType());
            Graphics2D g = signatureBitmapCopy.createGraphics();
            g.drawImage(signatureBitmap, null, 0, 0);
            signatureBitmap = signatureBitmapCopy;
            applyDemoWatermarkToSignatureImage(signatureBitmap, g);
        }
        return signatureBitmap;
    }
    
    /**
     * In demo mode draws the demo watermark 
     * @param signatureBitmap the image of the signature
     * @param g the graphics context used to draw the watermark text
     */
    private static void applyDemoWatermarkToSignatureImage(BufferedImage signatureBitmap, Graphics2D g) {
        String rText = LocalizationRes.getString("msg.rtext");
        String fontFamily = "Arial";
        int fontStyle = Font.BOLD;
        String watermarkTextWithR = LocalizationRes.getString("msg.watermarkTextWithR");
        String watermarkTextWithoutR = LocalizationRes.getString("msg.watermarkTextWithoutR");
        
        // If the image is more than three times wider than tall, newlines become spaces so the
        // watermark fits on one line.
        if ((float)signatureBitmap.getWidth() / (float)signatureBitmap.getHeight() > 3.0) {
            watermarkTextWithR = watermarkTextWithR.replace("\n", " ");
            watermarkTextWithoutR = watermarkTextWithoutR.replace("\n", " ");
        }
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        //Calculate the font that best fits the size of the image
        Font textFont = null;
        // Grows the font one point at a time until the text with the R part is wider than the
        // image or its height plus 2 is taller, then steps back one size. If no size up to 399
        // overflows, size 399 stays.
        for (int i = 1; i < 400; i++) {
            //Creates the watermark text
            textFont = new Font(fontFamily, fontStyle, i);
            FontMetrics metrics = g.getFontMetrics(textFont);
            int textHeight = metrics.getHeight() + 2;
            int textWidth = metrics.stringWidth(watermarkTextWithR);
            if (textWidth > signatureBitmap.getWidth() || textHeight > signatureBitmap.getHeight()) {
                textFont = new Font(fontFamily, fontStyle, i - 1);
                break;
            }
        }
        //Create a semi-transparent reddish color
        Color bcolor = new Color(255,100,100, 100);
        // Alpha 100 of 255 lets the signature show through the watermark text.
        g.setColor(bcolor);
        // The R text is drawn at half the main size right after the main text. Both widths are
        // subtracted so the pair is centred horizontally.
        Font rFont = new Font(fontFamily, fontStyle, textFont.getSize() / 2);
        FontMetrics textMetrics = g.getFontMetrics(textFont);
        FontMetrics rMetrics = g.getFontMetrics(rFont);
        int textWidth = textMetrics.stringWidth(watermarkTextWithoutR);
        int rWidth = rMetrics.stringWidth(rText);
        // Integer division happens before the conversion to float. The vertical value is used as
        // the text baseline.
        float textPositionX = (signatureBitmap.getWidth() - textWidth - rWidth) / 2;
        float textPositionY = (signatureBitmap.getHeight()-textMetrics.getHeight()) / 2;
        //Draw the watermark
        g.setFont(textFont);
        g.drawString(watermarkTextWithoutR, textPositionX, textPositionY);
        g.setFont(rFont);
        g.drawString(rText, textPositionX + textWidth, textPositionY); 
        
    }

    /**
     * Gets a standard text for signing location, date and signer name  
     * @param signerName
     * @param signingLocation
     * @param mustIncludeCurrentDateInSignatureImage
     * @param isHtml 
     * @return 
     */
    public static String getSignatureText(String signerName, String signingLocation, boolean mustIncludeCurrentDateInSignatureImage, boolean isHtml) {
        // Passes the isHtml flag on to the four-argument SignatureUtils overload.
        return SignatureUtils.getSignatureText(signerName,
                signingLocation, 
                mustIncludeCurrentDateInSignatureImage,
                isHtml);
    }

}
