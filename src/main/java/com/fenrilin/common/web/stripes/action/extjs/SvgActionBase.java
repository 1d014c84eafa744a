/*
 * Converts SVG markup posted by a client into an SVG, PNG or JPEG file and hands it back over two
 * requests. The prepare event writes the image to a temporary file in the subclass's directory and
 * answers JSON with a handle, which is the file name minus its prefix. The download event maps
 * that handle back to the file, reads it, deletes it and streams the bytes. Width, height,
 * mimeType and svg are required only on prepare and handle only on download, so the download
 * request supplies its own mimeType for the content type.
 */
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
 * Base class for converting SVG images to different image files.
 */
@UrlBinding("/common/extjs/Svg.action")
public abstract class SvgActionBase extends ExtJsAjaxActionBase
{
    private static final Logger log = LoggerFactory.getLogger(SvgActionBase.class);

    /**
     * One Jackson serializer instance is shared by all requests through getJsonSerializer.
     */
    private static final JsonSerializer JSON_SERIALIZER = new JacksonJsonSerializer();

    private static final String MIME_TYPE_JPEG = "image/jpeg";
    private static final String MIME_TYPE_PNG = "image/png";
    private static final String MIME_TYPE_SVG = "image/svg+xml";

    /**
     * White is painted behind transparent areas for both raster formats; the JPEG quality of 0.8
     * is on Batik's 0 to 1 scale.
     */
    private static final Color PNG_BACKGROUND_COLOR = Color.WHITE;
    private static final Color JPEG_BACKGROUND_COLOR = Color.WHITE;
    private static final Float JPEG_QUALITY = 0.8f;

    @Validate(required = true, on = "prepare")
    private Integer width;

    @Validate(required = true, on = "prepare")
    private Integer height;

    @Validate(required = true, on = "prepare")
    private String mimeType;

    @Validate(required = true, on = "prepare")
    private String svg;

    @Validate(required = true, on = "download")
    private String handle;

    public Integer getWidth()
    {
        return width;
    }

    public void setWidth(Integer width)
    {
        this.width = width;
    }

    public Integer getHeight()
    {
        return height;
    }

    public void setHeight(Integer height)
    {
        this.height = height;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public String getSvg()
    {
        return svg;
    }

    public void setSvg(String svg)
    {
        this.svg = svg;
    }

    public String getHandle()
    {
        return handle;
    }

    public void setHandle(String handle)
    {
        this.handle = handle;
    }

    @HandlesEvent("prepare")
    public Resolution onPrepare()
    {
        File imgFile = null;

        try
        {
            // The suffix is chosen from mimeType first, so an unsupported type throws here before
            // any file exists and nothing needs deleting.
            imgFile = File.createTempFile(getImageFilePrefix(), getImageFileSuffix(), getTempDir());
            log.debug("Successfully created temporary image file: {}", imgFile.getAbsolutePath());

            if (MIME_TYPE_SVG.equals(mimeType))
            {
                // Transcoding is not needed, so provide the SVG data as the result.
                IOUtils.writeFully(imgFile, svg);
            }
            else if (MIME_TYPE_JPEG.equals(mimeType) || MIME_TYPE_PNG.equals(mimeType))
            {
                // Batik reads the SVG text from a reader and writes the raster image straight into
                // the temporary file. The stream is closed in finally even when transcoding fails.
                ImageTranscoder transcoder = createTranscoder();
                TranscoderInput input = new TranscoderInput(new StringReader(svg));

                OutputStream imgOuts = null;

                try
                {
                    imgOuts = new FileOutputStream(imgFile);

                    TranscoderOutput output = new TranscoderOutput(imgOuts);
                    transcoder.transcode(input, output);
                }
                finally
                {
                    IOUtils.close(imgOuts);
                }
            }

            final JsonDataMap jsRoot = new JsonDataMap();
            jsRoot.put("success", Boolean.TRUE);

            final JsonDataMap jsData = new JsonDataMap();
            // For a temporary file named img-4817.png, the handle sent back is 4817.png.
            jsData.put("handle", getHandleForFilePath(imgFile));
            jsRoot.put("data", jsData);

            return createJsonResolution(jsRoot);
        }
        catch (Exception e)
        {
            // No handle is answered, so nothing would download and delete the file.
            if (imgFile != null)
                imgFile.delete();

            // Every failure, including an unsupported MIME type, reaches the client as an
            // ActionException that wraps the cause.
            throw new ActionException("Error preparing image.", e);
        }
    }

    @HandlesEvent("download")
    public Resolution onDownload()
    {
        // Handles are plain file names; reject anything that could leave the temp directory.
        if (handle != null && (handle.indexOf('/') >= 0 || handle.indexOf('\\') >= 0))
        {
            // An invalid, missing or unreadable handle yields a null resolution and only a log
            // entry.
            log.error("Invalid image handle.");
            return null;
        }

        // Handle 4817.png becomes the file img-4817.png inside getTempDir(). The handle is
        // required on this event, so it is set when this runs.
        final File imageFile = getFilePathFromHandle(handle);

        if (!imageFile.exists())
        {
            log.error("Image file: " + imageFile + " does not exist.");
            return null;
        }

        byte[] bytes;

        try
        {
            // The whole file is read into memory first, so it can be deleted before the response
            // streams; each handle therefore serves one download.
            bytes = IOUtils.readBytesFully(imageFile);
        }
        catch (IOException e)
        {
            log.error("Error reading image file: " + imageFile, e);
            return null;
        }
        imageFile.delete();

        // The content type is the mimeType sent with the download request, and the suggested file
        // name is the temporary file name, e.g. img-4817.png.
        final StreamingResolution res = new StreamingResolution(mimeType, new ByteArrayInputStream(bytes));
        res.setFilename(imageFile.getName());

        return res;
    }

    /**
     * Must stay in step with getHandleForFilePath and getFilePathFromHandle, which strip and
     * re-add this prefix.
     */
    protected String getImageFilePrefix()
    {
        return "img-";
    }

    /**
     * Maps each of the three supported MIME types to its extension and rejects any other with
     * ActionException.
     */
    protected String getImageFileSuffix()
    {
        if (MIME_TYPE_JPEG.equals(mimeType))
            return ".jpg";
        if (MIME_TYPE_PNG.equals(mimeType))
            return ".png";
        if (MIME_TYPE_SVG.equals(mimeType))
            return ".svg";

        throw new ActionException("Unsupported MIME type: " + mimeType);
    }

    @SuppressWarnings("unchecked")
    protected <T extends JsonSerializer> T getJsonSerializer()
    {
        return (T)JSON_SERIALIZER;
    }

    /**
     * Directory that holds prepared images between prepare and download; both events must resolve
     * to the same directory.
     */
    protected abstract File getTempDir();

    /**
     * Builds a Batik transcoder configured from the request's size and MIME type.
     */
    private ImageTranscoder createTranscoder()
    {
        ImageTranscoder transcoder;

        if (MIME_TYPE_PNG.equals(mimeType))
        {
            transcoder = new PNGTranscoder();
            // width and height are unboxed here; they are required on prepare, so they are set
            // when onPrepare calls this.
            transcoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, (float)width);
            transcoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, (float)height);
            transcoder.addTranscodingHint(PNGTranscoder.KEY_BACKGROUND_COLOR, PNG_BACKGROUND_COLOR);
            // Transparent pixels are forced to white over the white background.
            transcoder.addTranscodingHint(PNGTranscoder.KEY_FORCE_TRANSPARENT_WHITE, Boolean.TRUE);

            try
            {
                // Names the SAX parser class that the platform's default XMLReaderFactory creates,
                // so Batik parses the SVG with that parser.
                transcoder.addTranscodingHint(PNGTranscoder.KEY_XML_PARSER_CLASSNAME,
                    XMLReaderFactory.createXMLReader().getClass().getName());
            }
            catch (SAXException e)
            {
                throw new ActionException("Error setting " + PNGTranscoder.KEY_XML_PARSER_CLASSNAME +
                    " transcoder hint.", e);
            }
        }
        else if (MIME_TYPE_JPEG.equals(mimeType))
        {
            transcoder = new JPEGTranscoder();
            transcoder.addTranscodingHint(JPEGTranscoder.KEY_WIDTH, (float)width);
            transcoder.addTranscodingHint(JPEGTranscoder.KEY_HEIGHT, (float)height);
            // JPEG has no alpha channel, so the background colour and forced white replace
            // transparency.
            transcoder.addTranscodingHint(JPEGTranscoder.KEY_BACKGROUND_COLOR, JPEG_BACKGROUND_COLOR);
            transcoder.addTranscodingHint(JPEGTranscoder.KEY_FORCE_TRANSPARENT_WHITE, Boolean.TRUE);
            transcoder.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, JPEG_QUALITY);

            try
            {
                transcoder.addTranscodingHint(JPEGTranscoder.KEY_XML_PARSER_CLASSNAME,
                    XMLReaderFactory.createXMLReader().getClass().getName());
            }
            catch (SAXException e)
            {
                throw new ActionException("Error setting " + JPEGTranscoder.KEY_XML_PARSER_CLASSNAME +
                    " transcoder hint.", e);
            }
        }
        else
            throw new ActionException("Unsupported output image MIME type: " + mimeType);

        return transcoder;
    }

    private String getHandleForFilePath(File imgFile)
    {
        final String prefix = getImageFilePrefix();

        // Drops the prefix from the file name, e.g. img-4817.png gives 4817.png.
        return imgFile.getName().substring(prefix.length());
    }

    private File getFilePathFromHandle(String handle)
    {
        final String prefix = getImageFilePrefix();

        return new File(getTempDir(), prefix + handle);
    }
}
