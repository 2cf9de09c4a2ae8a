import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{

    private Image fontImage;
    private int[][] glyphs;
    private int spacing = 1;
    private int lineHeight;

    /**
     * Loads a new font image.
     *
     * @param name The name of the bitmap font resource to load. The resource
     *        holds the glyph table followed by the PNG image data.
     * @param lineHeight The line height of the font.
     */
    private BitmapFont(String name, int lineHeight) 
    {
    	// Stored as given; the glyph table does not affect the line height.
    	this.lineHeight = lineHeight;	

        // Get the file as a resource stream
        InputStream in = getClass().getResourceAsStream(name);
        if(in == null)
        {
            // Throws the checked IOException without declaring it; the MIDlet constructor catches
            // it as Exception.
            throw sneakyThrow(new IOException());
        }

        // Create a temporary array and read the bytes into it
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// Reads to the end of the stream, since available() and a single read() may give only
			// part of the resource.
			int b;
			while ((b = in.read()) != -1) {
				bytes.write(b);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
        byte[] buffer = bytes.toByteArray();

        // Close the file stream
        if(in != null)            
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

        // Create our internal glyphs array, which is indexed
        // using the ASCII number as a key and contains an
        // array of metrics like glyphs[ASCII][index]
        glyphs = new int[256][];

        // Loops through the entire file until the special key 137
        // is reached (the header of a png file), then continues
        // reading raw data from the file and stops the loop
        int i = 0;
        // Glyph records are 6 bytes: a character code, then the source x, source y, width, height
        // and y offset. Records are read until the PNG signature bytes 137 'P' 'N' 'G' start.
        while((buffer[i] & 0xFF) != 137 || (buffer[i + 1] & 0xFF) != 80 ||
                (buffer[i + 2] & 0xFF) != 78 || (buffer[i + 3] & 0xFF) != 71)
        {
            // Create a new entry in the glyph table (each entry contains a row)
            // Add 6 because we've read 6 bytes in at this point
            glyphs[buffer[i] & 0xFF] = new int[5];
            glyphs[buffer[i] & 0xFF][0] = buffer[i + 1] & 0xFF;
            glyphs[buffer[i] & 0xFF][1] = buffer[i + 2] & 0xFF;
            glyphs[buffer[i] & 0xFF][2] = buffer[i + 3] & 0xFF;
            glyphs[buffer[i] & 0xFF][3] = buffer[i + 4] & 0xFF;
            glyphs[buffer[i] & 0xFF][4] = buffer[i + 5] & 0xFF;

            i += 6;
        }

        // Read the bytes into another array, and feed it into the image
        byte[] imageBuffer = new byte[buffer.length - i];
        // Everything from the signature onward is the PNG image.
        System.arraycopy(buffer, i, imageBuffer, 0, buffer.length - i);
        fontImage = Image.createImage(imageBuffer, 0, imageBuffer.length);
    }

    /**
     * Loads a new font image.
     *
     * @param name The name of the bitmap font resource to load. The resource
     *        holds the glyph table followed by the PNG image data.
     * @param lineHeight Ignored; the line height is always 15.
     */
    public static BitmapFont load(String name, int lineHeight)
    {
        // The requested size is ignored; lineHeight is always 15.
        return new BitmapFont(name, 15);
    }

    /**
     * Draws a string to the specified graphics context.
     *
     * @param graphics The drawing context to draw the <code>text</code> to.
     * @param text The string to draw.
     * @param x The x anchor position of the string.
     * @param y The y anchor position of the string.
     * @param orientation One horizontal anchor (<code>Graphics.LEFT</code>,
     *        <code>Graphics.RIGHT</code> or <code>Graphics.HCENTER</code>)
     *        combined with one vertical anchor (<code>Graphics.TOP</code>,
     *        <code>Graphics.BOTTOM</code> or <code>Graphics.VCENTER</code>).
     *        Any other combination draws nothing.
     */
    public final void drawString(Graphics graphics, String text, int x, int y,
            int orientation)
    {
        try
        {
            // Get horizontal alignment
            int extent = measureWidth(text);
            switch (orientation & (Graphics.RIGHT | Graphics.LEFT | Graphics.HCENTER)) {
                case Graphics.LEFT:
                    break;
                case Graphics.RIGHT:
                    x -= extent;
                    break;
                case Graphics.HCENTER:
                    x -= extent >> 1;
                    break;
                default:
                    // A bad anchor throws, is caught below, and nothing is drawn.
                    throw new IllegalArgumentException();
            }

            // Get vertical alignment
            extent = lineHeight;
            switch (orientation & (Graphics.BOTTOM | Graphics.TOP | Graphics.VCENTER )) {
                case Graphics.TOP:
                    break;
                case Graphics.BOTTOM:
                    y -= extent;
                    break;
                case Graphics.VCENTER:
                    y -= extent >> 1;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            drawGlyphs(graphics, text, x, y, spacing);
        }
        catch(IllegalArgumentException iae){}
        catch(NullPointerException npe){}
    }

    // Draws each glyph from the source string to the
    // graphics context in the orientation specified
    private void drawGlyphs(Graphics graphics, String text, int x, int y, int spacing)
    {
        // Initialize the horizontal draw position
        int dx = 0;

        // Save the current clip
        
        int clip[] = new int[4];
        clip[0] = graphics.getClipX();
		clip[1] = graphics.getClipY();
		clip[2] = graphics.getClipWidth();
		clip[3] = graphics.getClipHeight();
				
        
        for(int i = 0; i < text.length(); i++)
        {
            // Retrieve the character value
            int character = text.charAt(i);

            try
            {
                // Above 255 only the smart quotes and dashes are mapped to ASCII; any other such
                // character is skipped.
                if(character > 255)
                    switch (character) {
                        // translate smart quotes and apostrophes
                        case 8217:
                            character = '\'';
                            break;
                        // translate dashes
                        case 8211:
                            character = '-';
                            break;
                        // translate smart quotes
                        case 8220:
                            character = '\"';
                            break;
                        case 8221:
                            character = '\"';
                            break;
                        default:
                            continue;
                    }
                

                // store old clip values
                
				
				int ox = clip[0];
				int oy = clip[1];
				int ow = clip[2];
				int oh = clip[3];
				
				
				// get the glyph bounds
                int cy;
				int width;
				int height;
				
				// The clip is the glyph cell on screen, intersected with the caller's clip, so
				// only this glyph shows from the shared image.
				cy = y + glyphs[character][4];	
			    width = glyphs[character][2];
			    height = glyphs[character][3];
				
				
				int cx = x + dx;
				
				// intersect with old clip
                int[] glyphClip = new int[4];
				glyphClip[0] = (ox<cx) ? cx : ox;
				glyphClip[1] = (oy<cy) ? cy : oy;
				glyphClip[2] = ((ox+ow) < (cx+width)) ? (ox+ow) : (cx+width);
				glyphClip[3] = ((oy+oh) < (cy+height)) ? (oy+oh) : (cy+height);				


				// subtract origin from clip extent
				glyphClip[2] = glyphClip[2] - glyphClip[0];
				glyphClip[3] = glyphClip[3] - glyphClip[1];


				
                // now set clip
				graphics.setClip(glyphClip[0], glyphClip[1],glyphClip[2],glyphClip[3]);
                
                
                
                // Blit the character to the screen and increase draw position
                graphics.drawImage(fontImage,
                        x + dx - glyphs[character][0],
                        y - glyphs[character][1] + glyphs[character][4],
                        Graphics.TOP | Graphics.LEFT);
                
				
				dx += glyphs[character][2] + spacing;
				

                // Add extra spacing for space characters
                if(character == 32)
                    dx += 3;
            }
            catch(NullPointerException npe)
            {
                System.out.println("\'" + text.charAt(i) + "\'" + "(" + i +")" +
                        " cannot be found in the font.");
            }
        }

        // Restores the caller's clip changed above.
        graphics.setClip(clip[0], clip[1],clip[2],clip[3]);
    }

    private int measureWidth(String text)
    {
        int width = 0;
        for(int a = 0; a < text.length(); a++)
        {
            try
            {
                // Any character above 127 makes the whole width equal to lineHeight, so alignment
                // of such strings is approximate.
                if(text.charAt(a) > 127) return lineHeight;
                else if(text.charAt(a) == ' ') width += spacing + 3;
                else width += glyphs[text.charAt(a)][2] + spacing;
            }
            catch(NullPointerException npe)
            {
            }
        }

	// The last glyph's spacing is removed; "" gives -spacing.
	return width - spacing;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
