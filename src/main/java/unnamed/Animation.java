package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Decodes an animated GIF frame by frame for ImageCanvas. Each frame is drawn over the picture left
 * by the previous one (after that frame's disposal), so every frame returned is the full picture.
 * Pixels not yet drawn, and areas restored to the background, are transparent.
 */
public final class Animation {
	
	static { MultiME.classLoaded( "gd" ); }
	
	// Delay of the frame last returned by nextFrame, in 1/100 s
	public int delay = 0;
	
	private byte[] data;
	private int pos;
	// Offset of the first block after the header and the global colour table
	private int first;
	private int width;
	private int height;
	private int[] globalTable;
	private int[] canvas;
	private int[] saved;
	// Restarts left: -1 loops forever; 0 when the file has no loop count
	private int loops = 0;
	private boolean finished = false;
	// Disposal method and area of the frame last drawn
	private int dispose = 0;
	private int dx, dy, dw, dh;
	
	private Animation( byte[] data ) {
		this.data = data;
	}
	
	/**
	 * Returns the decoder for an animated GIF (two frames or more), null for a GIF with one frame
	 * or for data that is not a GIF. Broken data may throw.
	 */
	public static Animation parse( byte[] data ) {
		// 13 bytes cover the 6-byte signature and the 7-byte logical screen descriptor.
		if( data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F' ) return null;
		Animation a = new Animation( data );
		a.width = a.u16( 6 );
		a.height = a.u16( 8 );
		int p = 13;
		if( ( data[10] & 0x80 ) != 0 ) {
			// The table size comes from the low 3 bits: 2 << 7 is 256 entries, or 768 bytes.
			a.globalTable = a.readTable( p, 2 << ( data[10] & 7 ) );
			p += a.globalTable.length * 3;
		}
		a.first = p;
		int frames = 0;
		// A counting pass over the blocks: 0x3B ends the file, 0x2C is an image, 0x21 is an
		// extension. Any other byte stops the count.
		while( p < data.length && data[p] != 0x3B ) {
			if( data[p] == 0x2C ) {
				frames++;
				// The image descriptor is 10 bytes with its packed byte last. A local table may
				// follow, then the LZW size byte that p + 1 steps over.
				p += 10;
				if( ( data[p - 1] & 0x80 ) != 0 ) p += 3 * ( 2 << ( data[p - 1] & 7 ) );
				p = a.skipBlocks( p + 1 );
			} else if( data[p] == 0x21 ) {
				// Application extension NETSCAPE2.0 holds the loop count (0 = forever)
				if( ( data[p + 1] & 0xFF ) == 0xFF && data[p + 2] == 11 && new String( data, p + 3, 11 ).equals( "NETSCAPE2.0" )
						&& data[p + 15] == 1 ) {
					int n = a.u16( p + 16 );
					a.loops = n == 0 ? -1 : n;
				}
				p = a.skipBlocks( p + 2 );
			} else break;
		}
		if( frames < 2 ) return null;
		a.canvas = new int[ a.width * a.height ];
		a.pos = a.first;
		return a;
	}
	
	/**
	 * Decodes the next frame and returns the full picture, setting delay. At the end of the data
	 * the animation starts again while loops remain; otherwise null is returned.
	 */
	public Image nextFrame() {
		// Transparency and disposal start over on each call, so a graphic control extension
		// applies only to the image that follows it.
		int transparent = -1;
		int disposal = 0;
		delay = 0;
		while( !finished ) {
			// Running past the end of the data is treated like the trailer.
			int b = pos < data.length ? data[pos] & 0xFF : 0x3B;
			if( b == 0x21 ) {
				// Graphic control extension: packed fields, delay, transparent colour index
				if( ( data[pos + 1] & 0xFF ) == 0xF9 ) {
					// Graphic control layout: packed at +3, delay at +4, transparent index at +6.
					disposal = ( data[pos + 3] >> 2 ) & 7;
					delay = u16( pos + 4 );
					if( ( data[pos + 3] & 1 ) != 0 ) transparent = data[pos + 6] & 0xFF;
				}
				pos = skipBlocks( pos + 2 );
			} else if( b == 0x2C ) {
				drawFrame( disposal, transparent );
				// createRGBImage copies the pixels, so canvas can keep changing for later frames.
				return Image.createRGBImage( canvas, width, height, true );
			} else if( loops != 0 ) {
				// Trailer: start again from a clear picture
				if( loops > 0 ) loops--;
				pos = first;
				// The last frame's disposal must not act on the freshly cleared picture.
				dispose = 0;
				for( int i = 0; i < canvas.length; i++ ) canvas[i] = 0;
			} else finished = true;
		}
		return null;
	}
	
	public boolean hasMore() {
		return !finished;
	}
	
	public void release() {
		data = null;
		canvas = null;
		saved = null;
		globalTable = null;
		finished = true;
	}
	
	private void drawFrame( int disposal, int transparent ) {
		// Disposal of the previous frame: 2 restores its area to the background, 3 to what was there
		if( dispose == 2 ) {
			for( int y = dy; y < dy + dh && y < height; y++ )
				for( int x = dx; x < dx + dw && x < width; x++ ) canvas[ y * width + x ] = 0;
		} else if( dispose == 3 && saved != null ) {
			System.arraycopy( saved, 0, canvas, 0, canvas.length );
		}
		int p = pos;
		dx = u16( p + 1 );
		dy = u16( p + 3 );
		dw = u16( p + 5 );
		dh = u16( p + 7 );
		int packed = data[p + 9];
		p += 10;
		int[] table = globalTable;
		if( ( packed & 0x80 ) != 0 ) {
			table = readTable( p, 2 << ( packed & 7 ) );
			p += table.length * 3;
		}
		dispose = disposal;
		if( disposal == 3 ) {
			// The picture is saved before this frame is drawn, so disposal 3 can bring it back
			// before the next frame.
			if( saved == null ) saved = new int[ canvas.length ];
			System.arraycopy( canvas, 0, saved, 0, canvas.length );
		}
		// pos moves past the image data up front. Decoding uses p, so an early return still leaves
		// pos at the next block.
		pos = skipBlocks( p + 1 );
		
		// LZW decoding of the image data, read across its sub-blocks
		int minSize = data[p++];
		// Clear is 2^minSize, end is clear + 1, and new entries start at clear + 2. For example,
		// minSize 2 gives clear 4, end 5, first entry 6, and 3-bit codes.
		int clear = 1 << minSize;
		int codeSize = minSize + 1;
		int next = clear + 2;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		// One slot more than the table, for the extra byte of a code not yet in the table.
		byte[] stack = new byte[4097];
		for( int i = 0; i < clear; i++ ) suffix[i] = (byte)i;
		int old = -1;
		int firstByte = 0;
		int bits = 0;
		int bitCount = 0;
		int blockLeft = 0;
		// Pixel placement; interlaced rows come in four passes
		boolean interlaced = ( packed & 0x40 ) != 0;
		int pass = 0;
		int x = 0;
		int y = 0;
		int pixels = dw * dh;
		while( pixels > 0 ) {
			// Codes are read lowest bit first across sub-blocks. A zero-length sub-block ends the
			// data.
			while( bitCount < codeSize ) {
				if( blockLeft == 0 ) {
					blockLeft = data[p++] & 0xFF;
					if( blockLeft == 0 ) return;
				}
				bits |= ( data[p++] & 0xFF ) << bitCount;
				bitCount += 8;
				blockLeft--;
			}
			int code = bits & ( ( 1 << codeSize ) - 1 );
			bits >>>= codeSize;
			bitCount -= codeSize;
			if( code == clear ) {
				codeSize = minSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if( code == clear + 1 ) return;
			int sp = 0;
			int in = code;
			if( old == -1 ) {
				firstByte = code;
				stack[sp++] = (byte)code;
			} else {
				// A code not yet in the table stands for old's string plus that string's first
				// byte.
				if( code >= next ) {
					stack[sp++] = (byte)firstByte;
					code = old;
				}
				while( code >= clear ) {
					stack[sp++] = suffix[code];
					code = prefix[code];
				}
				firstByte = suffix[code] & 0xFF;
				stack[sp++] = (byte)firstByte;
				// With 4096 entries the table is full. Codes stay 12 bits until the next clear.
				if( next < 4096 ) {
					prefix[next] = (short)old;
					suffix[next] = (byte)firstByte;
					next++;
					if( next == 1 << codeSize && codeSize < 12 ) codeSize++;
				}
			}
			old = in;
			// The stack holds the string backwards, so popping gives the pixels in order.
			while( sp > 0 && pixels > 0 ) {
				int index = stack[--sp] & 0xFF;
				int cx = dx + x;
				int cy = dy + y;
				// Pixels that are transparent, off the picture or beyond the table are skipped but
				// still counted.
				if( index != transparent && index < table.length && cx < width && cy < height ) {
					canvas[ cy * width + cx ] = table[index];
				}
				pixels--;
				if( ++x == dw ) {
					x = 0;
					if( !interlaced ) y++;
					else {
						// Interlace passes: every 8th row from 0, every 8th from 4, every 4th from
						// 2, then every 2nd from 1.
						y += pass == 0 ? 8 : 16 >> pass;
						while( y >= dh && pass < 3 ) {
							pass++;
							y = 8 >> pass;
						}
					}
				}
			}
		}
	}
	
	// Colour table of n RGB triples as opaque ARGB
	private int[] readTable( int p, int n ) {
		int[] t = new int[n];
		for( int i = 0; i < n; i++, p += 3 ) {
			t[i] = 0xFF000000 | ( data[p] & 0xFF ) << 16 | ( data[p + 1] & 0xFF ) << 8 | ( data[p + 2] & 0xFF );
		}
		return t;
	}
	
	// Offset after a chain of data sub-blocks starting at p
	private int skipBlocks( int p ) {
		while( data[p] != 0 ) p += ( data[p] & 0xFF ) + 1;
		return p + 1;
	}
	
	private int u16( int p ) {
		return ( data[p] & 0xFF ) | ( data[p + 1] & 0xFF ) << 8;
	}
	
	public static void staticClinitSuperClone() {
		MultiME.classLoaded( "gd" );
	}
	
	public static void staticSuperCleaningRoutine() {
	}
	
}
