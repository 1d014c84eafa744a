package com.fenrilin.common.web.stripes.action.extjs;

import com.fenrilin.common.io.IOUtils;
import com.fenrilin.common.json.JacksonJsonSerializer;
import com.fenrilin.common.json.JsonDataMap;
import com.fenrilin.common.json.JsonSerializer;
import com.fenrilin.common.web.stripes.action.ActionException;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;

import net.sourceforge.stripes.action.HandlesEvent;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.StreamingResolution;
import net.sourceforge.stripes.action.UrlBinding;
import net.sourceforge.stripes.validation.Validate;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Two-step export: "prepare" writes the SVG, or a PNG or JPEG rendered from it, to a temp file and
 * answers a handle; "download" streams that file once and then deletes it.
 */
@UrlBinding(value = "/common/extjs/Svg.action")
public class SvgAction extends ExtJsAjaxActionBase {
    /** Logger. */
    private static final Logger log = LoggerFactory.getLogger(SvgAction.class);

    /** Common JSON serializer. */
    private static final JsonSerializer JSON_SERIALIZER = new JacksonJsonSerializer();

    /** JPEG image {@code image/jpeg} MIME type. */
    private static final String MIME_TYPE_JPEG = "image/jpeg";

    /** PNG image {@code image/png} MIME type. */
    private static final String MIME_TYPE_PNG = "image/png";

    /** SVG image {@code image/svg+xml} MIME type. */
    private static final String MIME_TYPE_SVG = "image/svg+xml";


    // Default transcoder settings for PNG image type //

    /** Default PNG image background color. */
    private static final Color PNG_BACKGROUND_COLOR = Color.WHITE;

    // Default transcoder settings for JPEG image type //

    /** Default JPEG image background color. */
    private static final Color JPEG_BACKGROUND_COLOR = Color.WHITE;
    /** Default JPEG image quality. */
    private static final Float JPEG_QUALITY = 0.8f;


    /** Target PNG or JPEG image width. Irrelevant for SVG images. */
    @Validate(required = true, on = "prepare")
    private Integer width;
    /** Target PNG or JPEG image height. Irrelevant for SVG images. */
    @Validate(required = true, on = "prepare")
    private Integer height;
    /** Image MIME type. */
    @Validate(required = true, on = "prepare")
    private String mimeType;
    /** Pure SVG XML. */
    @Validate(required = true, on = "prepare")
    private String svg;
    /** Image to download handle. */
    @Validate(required = true, on = "download")
    private String handle;

    /**
     * Returns Target PNG or JPEG image width. Irrelevant for SVG images.
     * @return Target PNG or JPEG image width. Irrelevant for SVG images.
     */
    public Integer getWidth() {
        return width;
    }

    /**
     * Sets Target PNG or JPEG image width. Irrelevant for SVG images.
     * @param width Target PNG or JPEG image width. Irrelevant for SVG images.
     */
    public void setWidth(Integer width) {
        this.width = width;
    }

    /**
     * Returns Target PNG or JPEG image height. Irrelevant for SVG images.
     * @return Target PNG or JPEG image height. Irrelevant for SVG images.
     */
    public Integer getHeight() {
        return height;
    }

    /**
     * Sets Target PNG or JPEG image height. Irrelevant for SVG images.
     * @param height Target PNG or JPEG image height. Irrelevant for SVG images.
     */
    public void setHeight(Integer height) {
        this.height = height;
    }

    /**
     * Returns Image MIME type.
     * @return Image MIME type.
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Sets Image MIME type.
     * @param mimeType Image MIME type.
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Returns Pure SVG XML.
     * @return Pure SVG XML.
     */
    public String getSvg() {
        return svg;
    }

    /**
     * Sets Pure SVG XML.
     * @param svg Pure SVG XML.
     */
    public void setSvg(String svg) {
        this.svg = svg;
    }

    /**
     * Returns Image to download handle.
     * @return Image to download handle.
     */
    public String getHandle() {
        return handle;
    }

    /**
     * Sets Image to download handle.
     * @param handle Image to download handle.
     */
    public void setHandle(String handle) {
        this.handle = handle;
    }

    /**
     * Event handler that prepares transcoded image to be downloaded.
     * @return Download prepare response.
     */
    @HandlesEvent(value = "prepare")
    // prepares transcoded image for download
    public Resolution onPrepare() {
        File imgFile = null;
        // getImageFileSuffix throws for an unknown MIME type before any file exists, so imgFile
        // stays null and the catch only rewraps that error.
        try {
            // create temp image file
            imgFile = File.createTempFile(getImageFilePrefix(), getImageFileSuffix());
            log.debug("Successfully created temporary image file: {}", imgFile.getAbsolutePath());

            // SVG is stored unchanged; width and height are still required by validation but
            // unused on this branch.
            if (MIME_TYPE_SVG.equals(mimeType)) {
                IOUtils.writeFully(imgFile, svg);
            } else if (MIME_TYPE_JPEG.equals(mimeType) || MIME_TYPE_PNG.equals(mimeType)) {
                // transcode to image format
                ImageTranscoder transcoder = createTranscoder();
                TranscoderInput input = new TranscoderInput(new StringReader(svg));
                OutputStream imgOuts = null;
                try {
                    imgOuts = new FileOutputStream(imgFile);
                    TranscoderOutput output = new TranscoderOutput(imgOuts);
                    transcoder.transcode(input, output);
                } finally {
                    // Closing in finally means no stream stays open on a file that the catch may
                    // then delete.
                    IOUtils.close(imgOuts);
                }
            }

            // success
            JsonDataMap jsRoot = new JsonDataMap();
            jsRoot.put("success", Boolean.TRUE);
            JsonDataMap jsData = new JsonDataMap();
            // The handle is the temp file name without the prefix, e.g. "img-4821.png" gives
            // "4821.png".
            jsData.put("handle", getHandleForFilePath(imgFile));
            jsRoot.put("data", jsData);
            return createJsonResolution(jsRoot);
        } catch (Exception e) {
            // no handle is answered, so nothing would download and delete the file
            if (imgFile != null) imgFile.delete();
            throw new ActionException("Error preparing image.", e);
        }
    }

    /**
     * Event handler that streams transcoded image for downloading.
     * @return Download response.
     */
    @HandlesEvent(value = "download")
    public Resolution onDownload() {
        // handles are plain file names; reject anything that could leave the temp directory
        if (handle != null && (handle.indexOf('/') >= 0 || handle.indexOf('\\') >= 0)) {
            log.error("Invalid image file handle.");
            return null;
        }
        // Rebuilds the path from the handle, e.g. "4821.png" gives <tmpdir>/img-4821.png.
        File imageFile = getFilePathFromHandle(handle);
        if (imageFile.exists()) {
            byte[] bytes;
            try {
                // The whole file is read into memory first so it can be deleted before the
                // response streams; a second download of the same handle then finds no file and
                // returns null.
                bytes = IOUtils.readBytesFully(imageFile);
            } catch (IOException e) {
                log.error("Error reading image file: " + imageFile, e);
                return null;
            }

            // delete file from local server
            imageFile.delete();

            // The content type comes from this request's mimeType parameter, not from the file
            // suffix.
            StreamingResolution res = new StreamingResolution(mimeType, new ByteArrayInputStream(bytes));
            res.setFilename(imageFile.getName());
            return res;
        } else {
            log.error("Image file: " + imageFile + " does not exist.");
            return null;
        }
    }

    /**
     * Returns the prefix to be used for generating the image file.
     * @return Prefix to be used to calculate the image file.
     */
    protected String getImageFilePrefix() {
        // Prepare and download must use the same prefix: the handle is the file name with this
        // prefix cut off, and download adds it back to find the file.
        return "img-";
    }

    /**
     * Returns the suffix to be used for generating the image file.
     * @return Suffix to be used to calculate the image file.
     */
    protected String getImageFileSuffix() {
        if (MIME_TYPE_JPEG.equals(mimeType)) {
            return ".jpg";
        } else if (MIME_TYPE_PNG.equals(mimeType)) {
            return ".png";
        } else if (MIME_TYPE_SVG.equals(mimeType)) {
            return ".svg";
        } else {
            throw new ActionException("Unsupported MIME type: " + mimeType);
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings({"unchecked"})
    @Override
    protected <T extends JsonSerializer> T getJsonSerializer() {
        // Unchecked cast: the caller's T must be a type that JacksonJsonSerializer fits, or the
        // cast fails where the result is used.
        return (T)JSON_SERIALIZER;
    }

    /**
     * Creates {@link ImageTranscoder} to transcode SVG image to PNG or JPEG images.
     * @return {@code ImageTranscoder}.
     */
    private ImageTranscoder createTranscoder() {
        ImageTranscoder transcoder;
        if (MIME_TYPE_PNG.equals(mimeType)) {
            transcoder = new PNGTranscoder();
            // Pixel sizes are passed as float, the value type of the hint; unboxing relies on
            // width and height being required on prepare.
            transcoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, (float)width.intValue());
            transcoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, (float)height.intValue());
            transcoder.addTranscodingHint(PNGTranscoder.KEY_BACKGROUND_COLOR, PNG_BACKGROUND_COLOR);
            transcoder.addTranscodingHint(PNGTranscoder.KEY_FORCE_TRANSPARENT_WHITE, Boolean.TRUE);
            // A SAXException here becomes an ActionException, which onPrepare catches and wraps
            // again.
            try {
                // use the default SAX parser to read the SVG
                transcoder.addTranscodingHint(PNGTranscoder.KEY_XML_PARSER_CLASSNAME, XMLReaderFactory.createXMLReader().getClass().getName());
            } catch (SAXException e) {
                throw new ActionException("Error setting " + PNGTranscoder.KEY_XML_PARSER_CLASSNAME + " transcoder hint.", e);
            }
        } else if (MIME_TYPE_JPEG.equals(mimeType)) {
            transcoder = new JPEGTranscoder();
            transcoder.addTranscodingHint(JPEGTranscoder.KEY_WIDTH, (float)width.intValue());
            transcoder.addTranscodingHint(JPEGTranscoder.KEY_HEIGHT, (float)height.intValue());
            transcoder.addTranscodingHint(JPEGTranscoder.KEY_BACKGROUND_COLOR, JPEG_BACKGROUND_COLOR);
            // JPEG has no alpha channel, so transparent areas are turned white.
            transcoder.addTranscodingHint(JPEGTranscoder.KEY_FORCE_TRANSPARENT_WHITE, Boolean.TRUE);
            // Quality is on a 0 to 1 scale and is passed as a boxed Float.
            transcoder.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, JPEG_QUALITY);
            try {
                // use the default SAX parser to read the SVG
                transcoder.addTranscodingHint(JPEGTranscoder.KEY_XML_PARSER_CLASSNAME, XMLReaderFactory.createXMLReader().getClass().getName());
            } catch (SAXException e) {
                throw new ActionException("Error setting " + JPEGTranscoder.KEY_XML_PARSER_CLASSNAME + " transcoder hint.", e);
            }
        } else {
            // Not reached from onPrepare, which calls this only for PNG or JPEG.
            throw new ActionException("Unsupported output image MIME type: " + mimeType);
        }
        return transcoder;
    }

    /**
     * Returns the handle for the specified file.
     * @param imgFile Generated image file.
     * @return Handle for the specified file.
     */
    private String getHandleForFilePath(File imgFile) {
        String prefix = getImageFilePrefix();
        return imgFile.getName().substring(prefix.length());
    }

    /**
     * Returns the path of the generated file with the specified handle.
     * @param handle File handle.
     * @return The path of the generated file with the specified handle.
     */
    private File getFilePathFromHandle(String handle) {
        String prefix = getImageFilePrefix();
        // This must be the directory that File.createTempFile used; called without a directory
        // argument, it uses this same default temp directory.
        String tempDir = System.getProperty("java.io.tmpdir");
        return new File(tempDir, prefix + handle);
    }
}
