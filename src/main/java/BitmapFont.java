import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont
{
	public static int firstChar = 0x20;		// the ASCII code of the first character in the font

	//
	// glyph tables and images
	//
	private short[] sourceX = null;			// the x location of each character in the image
	private short[] sourceY = null;			// the y location of each character in the image
	private short[] charWidths = null;    	// the width of each character in the font
	public int charCount = 0;
	private Image activeImage = null;
	private Image image = null;
	private Image whiteImage = null;

	public int charHeight = 0;				// all characters in a font are assumed to be the same height
	
	public BitmapFont( String fontName )
	{
		try {
			image = Image.createImage( fontName + ".png" );
			whiteImage = Image.createImage( fontName + "_w.png" );
    	} catch (Exception e) {
    	}


		InputStream input =
			  this.getClass( ).getResourceAsStream( fontName + ".nfo" );

        DataInputStream data = new DataInputStream( input );

        try {
            int locX = 0;
            int locY = 0;

            // The .nfo layout is: glyph count byte, row count byte, then one signed width byte per
            // glyph.
            charCount = data.read();

            sourceX = new short[charCount];
            sourceY = new short[charCount];
            charWidths = new short[charCount];

            int yCount = data.read();
            // Rows are equal height, e.g. a 60 pixel image with 5 rows gives 12 pixel glyphs.
            charHeight = image.getHeight() / yCount;
            int imageWidth = image.getWidth();

            for (int i = 0; i < charCount; i++) {
            	byte curWidth = data.readByte();
            	// Glyphs are packed left to right; one that would overrun the image width starts a
            	// new row.
            	if (locX + curWidth > imageWidth) {
            		// wrap
            		locX = 0;
            		locY += charHeight;
            	}
                sourceX[i] = (short)locX;
                sourceY[i] = (short)locY;
                charWidths[i] = (short)curWidth;
                locX += curWidth;
            }
			data.close( );
        } catch (IOException e) {
        }
	}

	public final int charWidth( char c )
	{
		// Codes 128 and up are shifted down 64 so they follow straight after the lower glyphs,
		// e.g. 0xC0 maps to 0x80 and then to index 96.
		if( c >= 128 )
			c -= 64;
		// No bounds check: a char below firstChar, or one past the glyph count after the shift,
		// throws ArrayIndexOutOfBoundsException.
		int i = c - firstChar;
		return charWidths[i];
	}

	public final int stringWidth( String str )
	{
		int width = 0;
		for ( int i = str.length( ) - 1; i >= 0; i-- )
		{
			int c = str.charAt( i );
			if (c >= 128) c -= 64; // hack for entries 128-255
			width += charWidths[c - firstChar];
		}
		return width;
	}

	public final int substringWidth( String str, int start, int length )
	{
		int width = 0;
		for ( int i = start + length - 1; i >= start; i-- )
		{
			int c = str.charAt( i );
			if (c >= 128) c -= 64; // hack for entries 128-255
			width += charWidths[c - firstChar];
		}
		return width;
	}

	public final void drawString( String str, int x, int y, int anchor, boolean white )
	{
		int curX = x;
		int curY = y;
		Graphics g = GameScreen.graphics;
		int width = stringWidth(str);

		if ( ( anchor & Graphics.HCENTER ) != 0 )
			curX -= width / 2;
		else if ( ( anchor & Graphics.RIGHT ) != 0 )
			curX -= width;
		else if ( ( anchor & Graphics.LEFT ) != 0 )
			curX = x;

		if( ( anchor & Graphics.VCENTER ) != 0 )
			curY -= charHeight / 2;
		else if( ( anchor & Graphics.BOTTOM ) != 0 )
			curY -= charHeight;
		else if ( ( anchor & Graphics.TOP ) != 0 )
			curY = y;

		// Both images share the glyph layout read from the .nfo, so only the source image changes.
		if (white)
			activeImage = whiteImage;
		else
			activeImage = image;

		for (int i = 0; i < str.length( ); i++)
		{
			int c = str.charAt( i );
			if (c >= 128) c -= 64; // hack for entries 128-255
			int index = c - firstChar;
			drawChar(index,curX,curY);
			curX += charWidths[index];
	    }

	  // Resets the clip to a fixed 128 by 160 area, since drawRegion calls may leave it changed.
	  g.setClip(0,0,128,160);
	}

	private void drawChar( int index, int x, int y )
    {
		GameScreen.graphics.drawRegion(activeImage, sourceX[index], sourceY[index], charWidths[index],
     		charHeight, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
    }

	public final Vector wrapText( String text, int maxWidth )
	{
		int i = 0;
		int lastStart = 0;
		int lastSpace = 0;
		Vector lines = new Vector();
		int curWidth = 0;
		int spaceWidth = charWidth(' ');
		boolean bSpace = false;

		for (i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			curWidth += charWidth(c);
			if (c == ' ' || c == '\\')
			{
				lastSpace = i;
				bSpace = false;
			}
			else if (c == '-')
			{
				lastSpace = i;
				bSpace = true;
			}
			// A backslash always forces a break; a line that grows past maxWidth breaks at the
			// last space, backslash or hyphen, keeping a hyphen on the line it ends.
			if (curWidth > maxWidth || c == '\\')
			{
				// a trailing space that still fits without its own width doesn't force a break
				if ( (c == ' ') && (curWidth - spaceWidth) <= maxWidth ) continue;
				// special case in case there are no spaces on the current line...
				// we've gone over the limit, so just put a character break instead of a word break.
				if (lastSpace < lastStart)
				{
					lastSpace = i - 1;
					bSpace = true;
				}
				// Add substring from lastStart to lastSpace (inclusive) to vector.
				lines.addElement(text.substring(lastStart, lastSpace + (bSpace ? 1 : 0)));
				// keep only the width of the characters carried over to the next line
				curWidth -= substringWidth(text, lastStart, (lastSpace - lastStart) + 1);
				// The break character itself is dropped from the next line; only what follows it
				// is carried over.
				lastStart = lastSpace + 1;
			}
		}
		lines.addElement(text.substring(lastStart));
		return lines;
	}
}
