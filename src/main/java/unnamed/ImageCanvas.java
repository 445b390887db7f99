/*
 * Shows one picture from a list of media entries full screen, with rotation, panning,
 * fit-to-screen scaling, marking and an info overlay. loadImage decodes the entry at index through
 * the system JPEG scaler, an embedded JPEG thumbnail, the platform decoder, a GifCanvas or an
 * Animation, and scaleImage fits the result in fixed point. paint composes it into the shared
 * FileBrowser.screenBuffer and blits that, turned by Settings.screenRotation. Animations play on
 * an AnimationThread, and running with stopRequested is the handshake waitForStop uses before a
 * reload or release. Held pan keys repeat on a ScrollThread driven by the static pendingKey.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public final class ImageCanvas extends OperationHost implements PublicKeys {
	
	static { MultiME.classLoaded( "q" ); }
	
	public FileBrowser owner = null;
	public Animation animation = null;
	public Image image = null; 
	/**
	 * Position in items of the entry shown; the next and previous keys wrap it around both ends.
	 */
	public int index = 0;
	/**
	 * Byte count shown on the overlay's second line, taken from the opened file or, for the system
	 * scaler, from the size it reports.
	 */
	public int fileSize = 0;
	public Vector items;
	public boolean layoutDone = false;
	public boolean errorShown = false;
	/**
	 * Width and height, filled by the Alerts header readers, or from the decoded picture for
	 * thumbnails and BMP/WBMP files.
	 */
	public int [] imageSize = new int[2];
	/**
	 * Holds the whole file only while Animation.parse runs and is cleared right after.
	 */
	public byte[] rawData = null;
	/**
	 * Set when scaling could not finish or a GIF fell back to a still picture; paint draws
	 * owner.secondaryIcon once and clears it.
	 */
	public boolean needsRedraw = false;
	/**
	 * Quarter turns 0 to 3, drawn with TRANS_NONE, ROT90, ROT180 or ROT270; 1 and 3 swap width and
	 * height in layout, scaling and panning.
	 */
	public int rotation = 0;
	/**
	 * Pan offsets subtracted from the centred position; loadImage and key 5 reset them, scrollLoop
	 * clamps them.
	 */
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Screen centre, measured by updateCenter on the first paint.
	 */
	public int centerX = 0;
	public int centerY = 0;
	
	/**
	 * waitForStop raises stopRequested while running is true; runAnimation clears both when its
	 * loop ends.
	 */
	public boolean stopRequested = false;
	public boolean running = false;
	
	/**
	 * Static and shared with the ScrollThread: the held pan key code, or 0 to end scrolling.
	 */
	public static int pendingKey = 0;
	public Thread scrollThread = null;
	/**
	 * Each startScroll makes a new one, so setting enabled ends only the thread that was given it.
	 */
	public FlaggedState scrollState = null;
	
	public ImageCanvas( FileBrowser owner, Vector items, int index ) {
		this.items = items;
		this.index = index;
		this.owner = owner;
		try {
			enterFullScreen();
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Called when screen appears.
	 */
	private void updateCenter() {
		// Runs from paint while layoutDone is false, so the centre is measured once with the
		// canvas shown and then reused.
		layoutDone = true;
		int dw = Alerts.screenWidth( this );
		int dh = Alerts.screenHeight( this );
		centerX = dw / 2;
		centerY = dh / 2;
	}
	
	/**
	 * Cleans animation and data
	 */
	public final void release() {
		// The animation thread must end first, so it does not swap in a frame or repaint while the
		// references are being dropped.
		waitForStop();		
		image = null;
		rawData = null;
		animation = null;
		System.gc();
	}
	
	/**
	 * Switches to full screen mode.
	 */
	private void enterFullScreen() throws Exception {
		setFullScreenMode( true );
	}

	
	public final void paint( Graphics g ) {
		// Composes into the shared off-screen buffer so the final blit can turn the whole frame at
		// once.
		Image b = FileBrowser.screenBuffer;
		Graphics gr = b.getGraphics();
		if( layoutDone == false ) updateCenter();
		gr.setColor( 0x00000000 );
		gr.fillRect( 0, 0, Alerts.screenWidth( this ), Alerts.screenHeight( this ) );
				
		// Paint image
		if( image == null ) showItem( index );
		// When image was null, showItem has just loaded it synchronously, so a first paint also
		// does the decoding.
		try {
			int trans = Sprite.TRANS_NONE;
			if( rotation == 1 ) trans = Sprite.TRANS_ROT90;
			else if( rotation == 2 ) trans = Sprite.TRANS_ROT180;
			else if( rotation == 3 ) trans = Sprite.TRANS_ROT270;
			int w = image.getWidth();
			int h = image.getHeight();
			
			int x;
			int y;
			
			// A quarter turn draws a region h wide and w tall, so centring uses swapped sizes:
			// centre (120,160), 200x100 picture, rotation 1, no offset gives x = 120-50 = 70 and y
			// = 160-100 = 60.
			if( rotation == 1 || rotation == 3 ) {
				x = centerX - ( h / 2 ) - offsetX;
				y = centerY - ( w / 2 ) - offsetY;
			} else {
				x = centerX - ( image.getWidth() / 2 ) - offsetX;
				y = centerY - ( image.getHeight() / 2 ) - offsetY;
			}
			gr.drawRegion( image, 0, 0, w, h, trans, x, y, Graphics.LEFT | Graphics.TOP );
			// The error screen already prints the path, so the overlay is skipped while it is the
			// picture.
			if( !errorShown ) {
				// infoOverlay 0 shows nothing, 1 the file name, 2 the name and the size.
				if( Settings.infoOverlay > 0 ) {
					String s = Alerts.fileName( Alerts.pathAt( items, index ) );
					gr.setColor( 0x00000000 );
					gr.fillRect( 0, 0, FileBrowser.messages.stringWidth( s ), FileBrowser.messages.lineHeight );
					FileBrowser.messages.drawText( gr, s, 0, 0, 0x00000000, 0x00FFFFFF, null );
				}
				if( Settings.infoOverlay > 1 ) {
					String s = Alerts.formatSize( fileSize, false );
					gr.setColor( 0x00000000 );
					gr.fillRect( 0, FileBrowser.messages.lineHeight, FileBrowser.messages.stringWidth( s ), FileBrowser.messages.lineHeight );
					FileBrowser.messages.drawText( gr, s, 0, FileBrowser.messages.lineHeight, 0x00000000, 0x00FFFFFF, null );
				}
			}
		} catch( Exception ex ) {
			// A failed draw, such as image still null after loading, replaces image with the error
			// screen and draws it unturned at the corner.
			showError( Strings.LOAD_ERROR, ex.getMessage() );
			gr.drawImage( image, 0, 0, Graphics.LEFT | Graphics.TOP );
		} catch( Error ex ) {
			showError( Strings.LOAD_ERROR, ex.getMessage() );
			gr.drawImage( image, 0, 0, Graphics.LEFT | Graphics.TOP );
		}

		// Paint marker
		if( ( (MediaEntry)items.elementAt( index ) ).marked && owner.markerIcon != null ) 
			gr.drawImage( owner.markerIcon, Alerts.screenWidth( this ) - owner.markerIcon.getWidth(), 0, Graphics.LEFT | Graphics.TOP );
			
		// Put down resize icon
		if( needsRedraw ) {
			// Drawn into this frame only; the next paint fills the buffer black again, so the icon
			// shows once.
			needsRedraw = false;
			if( owner.secondaryIcon != null ) {
				int iconX = Alerts.screenWidth( this ) - owner.secondaryIcon.getWidth();
				// Kept left of the marker icon when both are shown.
				if( ( (MediaEntry)items.elementAt( index ) ).marked && owner.markerIcon != null ) iconX -= owner.markerIcon.getWidth();
				gr.drawImage( owner.secondaryIcon, iconX, 0, Graphics.LEFT | Graphics.TOP );
			}
		}

		// Blit, turned with drawRegion: this host's Sprite misplaces a transformed frame
		if( Settings.screenRotation == 0 ) g.drawImage( b, 0, 0, Graphics.LEFT | Graphics.TOP );
		else g.drawRegion( b, 0, 0, b.getWidth(), b.getHeight(), Settings.screenRotation == 1 ? Sprite.TRANS_ROT90 : Sprite.TRANS_ROT270, 0, 0, Graphics.LEFT | Graphics.TOP );
		
		System.gc();
	}
	
	/**
	 * Replaces image with a black screen-sized picture of text lines: the entry's path, then
	 * header and text in red, then String.valueOf(animation), which prints "null" when none runs.
	 * A null header or text leaves its line empty. errorShown keeps paint from drawing the overlay
	 * on top.
	 */
	private void showError( String header, String text ) {
		image = null;
		image = Image.createImage( Alerts.screenWidth( this ), Alerts.screenHeight( this ) );
		image.getGraphics().setColor( 0x00000000 );
		image.getGraphics().fillRect( 0, 0, Alerts.screenWidth( this ), Alerts.screenHeight( this ) );
		FileBrowser.messages.drawText( image.getGraphics(), ( (MediaEntry)items.elementAt( index ) ).path, 0, 0, 0x00000000, 0x00FFFFFF, null );
		if( header != null ) {
			FileBrowser.messages.drawText( image.getGraphics(), header, 0, FileBrowser.messages.lineHeight, 0x00000000, 0x00FF0000, null );
		}
		if( text != null ) {
			FileBrowser.messages.drawText( image.getGraphics(), text, 0, FileBrowser.messages.lineHeight * 2, 0x00000000, 0x00FF0000, null );
		}
		FileBrowser.messages.drawText( image.getGraphics(), String.valueOf( animation ), 0, FileBrowser.messages.lineHeight * 3, 0x00000000, 0x00FF0000, null );
		errorShown = true;
	}
	
	/**
	 * Blocks until runAnimation clears running, raising stopRequested again on each 100 ms poll.
	 * It returns at once when no animation runs, and an interrupted sleep gives up waiting.
	 */
	private void waitForStop() {
		while( running ) {
			stopRequested = true;
			try {
				Thread.sleep( 100 );
			} catch( Exception ex ) {
				break;
			}
		}
	}
	
	/**
	 * Sleeps the frame delay, decodes the next frame into image, scales it and repaints, until
	 * stopped, a decode throws or the animation has no more frames. animation.delay is multiplied
	 * by 10 to give the sleep in milliseconds.
	 */
	public final void runAnimation() {
		long delay = animation.delay * 10;
		while( !stopRequested ) {
			
			long left;
			left = delay;
			// Sleeps in slices of at most 100 ms so a stop is seen quickly: a 250 ms delay sleeps
			// 100, 100, then 50.
			while( left > 0 && !stopRequested ) {
				long slice;
				if( left > 100 ) slice = 100;
				else slice = left;
				left -= slice;
				try {
					Thread.sleep( slice );
				} catch( Exception ex ) {
					break;
				} catch( Error err ) {
					break;
				}
			}
			// A stop asked during the sleep ends here: one more frame would queue a repaint that
			// finds the picture freed and loads it again.
			if( stopRequested ) break;

			Image frame;
			try {
				long start = System.currentTimeMillis();
				frame = animation.nextFrame();
				delay = animation.delay * 10;
				long end = System.currentTimeMillis();
				// Decode time counts toward the next delay: 100 ms after a 30 ms decode sleeps 70
				// ms, and after a 120 ms decode sleeps 0. A zero delay stays zero.
				if( delay > 0 ) {
					delay = delay - ( end - start );
					if( delay <= 0 ) delay = 0;
				}
			} catch( Exception ex ) {
				break;
			} catch( Error err ) {
				break;
			}
			// A null frame with more frames to come only skips this round.
			if( frame != null ) {
				image = frame;
				scaleImage();				
				repaint();
			}	else if( !animation.hasMore() ) break;
		}
		// Teardown runs after every exit from the loop, and running is cleared only after the
		// animation is released and nulled, so waitForStop never returns while it is still in use.
		try {
			animation.release();
		} catch( Exception ex ) {
		} catch( Error err ) {
		}
		animation = null;
		running = false;
		stopRequested = false;
	}
	
	private void showItem( int index ) {
		loadImage( index, Settings.animateGif );
	}
	
	/**
	 * Makes this canvas current, then decodes items[index] into image, choosing the path by file
	 * extension; with allowGifPlayer set it may hand the file to GifCanvas or an animation thread.
	 * Any Exception or Error ends in showError with LOAD_FAILED.
	 */
	public final void loadImage( int index, boolean allowGifPlayer ) {
		// A running animation must end before image and the streams are replaced.
		waitForStop();
		boolean playIt = allowGifPlayer;
		DataInputStream i = null;
		errorShown = false;
		offsetX = 0;
		offsetY = 0;
		FileHandle s = null;
		// Checks whether the platform's scalable JPEG class exists. If it does, JPEGs go to
		// ScaledImageLoader unless Settings.useExifThumbnail asks for the embedded thumbnail.
		boolean systemSupportsScaling = Alerts.isClassAvailable( "com.motorola.extensions.ScalableJPGImage" );
		try {
			
			FakeDisplay.getDisplay( MiniCommander.instance ).setCurrent( this );
			image = null;
			System.gc();
			MediaEntry e = (MediaEntry)items.elementAt(index);
			String lowerPath = e.path.toLowerCase();
			// Use the internal decoders unless the system JPEG scaler applies
			if( !systemSupportsScaling || Settings.useExifThumbnail || !(lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg")) ) {
				// With allowGifPlayer false a GIF takes the else branch and is decoded as a still
				// picture, which is what the retry below relies on.
				if( lowerPath.endsWith(".gif") && allowGifPlayer ) { // Try animation, if enabled
					if( FileBrowser.gifEnabled && allowGifPlayer ) {
						// On success GifCanvas takes over the display; on failure, or with
						// gifEnabled false, playIt stays true and the file goes to Animation.parse
						// below.
						GifCanvas gc = new GifCanvas( owner, this, e.path );
						if( gc.load() ) { // Success!
							FakeDisplay.getDisplay( MiniCommander.instance ).setCurrent( gc );	
							playIt = false; // Don't retry
						} else { // Failed
							System.gc();
						}
					}
				} else {
					Vector v = new Vector();
					s = new FileHandle();
					// The handle stays open for the decoders below after the headers are read.
					s.open( e.path, 1 );
					fileSize = (int)s.fileSize();
					
					MediaStream ms = new MediaStream( s );
					// Image processing
					if( lowerPath.endsWith( ".jpg" ) || lowerPath.endsWith( ".jpeg" ) ) {
						Alerts.readJpegInfo( ms, imageSize, v );
					}
					if( lowerPath.endsWith( ".gif" ) ) {
						Alerts.readGifInfo( ms, imageSize );
					}
					if( lowerPath.endsWith( ".png" ) ) {
						Alerts.readPngInfo( ms, imageSize );
					}
					ms.close();
					// Use the embedded thumbnail of a JPEG
					boolean drawnFromExif = false;
					if( Settings.useExifThumbnail 
						&& v.size() > 0 
						&& ( lowerPath.endsWith( ".jpg" ) || lowerPath.endsWith( ".jpeg" ) ) 
					) {
						// Decoded from a stream first, then straight from the bytes if that gives
						// nothing.
						ByteArrayInputStream thumbnail = new ByteArrayInputStream( (byte[])v.elementAt( 0 ) );
						try {
							image = Image.createImage( thumbnail );
						} catch( Exception ex ) {
						} catch( Error err ) {
						}
						if( image == null ) {
							byte[] r = (byte[])v.elementAt( 0 );
							try {
								image = Image.createImage( r, 0, r.length );
							} catch( Exception ex ) {
							} catch( Error err ) {
							}						
						}
						// The thumbnail bytes are released before any further decoding.
						v.setElementAt( null, 0 );
						v.removeAllElements();
						v = null;
						System.gc();
						if( image != null ) {
							imageSize[0] = image.getWidth();
							imageSize[1] = image.getHeight();
						 drawnFromExif = true;
						} 
					}		
					// Try image scaler
					while( !drawnFromExif && systemSupportsScaling
			  		&& ( lowerPath.endsWith(".jpg") || lowerPath.endsWith( ".jpeg" ) ) ) {
						int[] fs = new int[1];
						Image result = ScaledImageLoader.loadScaledImage( e.path, Alerts.screenWidth( this ), Alerts.screenHeight( this ), fs ); 
						if( result != null ) {
							image = result;
							// The loader was given the screen size, so scaleImage is skipped.
							needsRedraw = false;
							fileSize = fs[0];
							rawData = null;
							System.gc();
							s.close();
							return;
						} else break;
				 	}
				 	// Failed, use fallback
				 	if( !drawnFromExif ) {
						// Platform decoder from a stream; if it yields null, a second stream reads
						// the whole file into memory for createImage(byte[]), which may throw and
						// end in showError.
						i = s.openDataInputStream();
						try {
							image = Image.createImage(i);
						} catch( Exception ex ) {
						} catch( Error err ) {
						}
						if( image == null ) {
							i.close();
							i = s.openDataInputStream();
							byte[] r = new byte[ (int)s.fileSize() ];
							i.readFully( r );
							image = Image.createImage( r, 0, r.length );
						}
						// BMP and WBMP have no header reader above, so their size comes from the
						// decoded picture.
						if( lowerPath.endsWith(".bmp") || lowerPath.endsWith( ".wbmp" ) ) {
							imageSize[0] = image.getWidth();
							imageSize[1] = image.getHeight();
						}
						i.close();
						System.gc();
					}
					s.close();
					s = null;
					i = null;
					if( image != null ) scaleImage();
					playIt = false;
				}
			} else {
				// Let the system scaler load the JPEG
				int[] fs = new int[1];
				image = ScaledImageLoader.loadScaledImage( e.path, Alerts.screenWidth( this ), Alerts.screenHeight( this ), fs );
				// A null result becomes an exception so the catch below shows the load error.
				if( image == null ) throw new Exception();
				needsRedraw = false;
				fileSize = fs[0];
			}
			// Parses the whole file as an animation; on success the first frame is shown and an
			// AnimationThread plays the rest.
			if( playIt ) {
				// Animation parsing 
				try {
					s = new FileHandle();
					s.open( e.path, 1 );
					fileSize = (int)s.fileSize();
					i = s.openDataInputStream();
					rawData = new byte[ fileSize ];
					i.readFully( rawData );
					i.close();
					s.close();
					animation = Animation.parse( rawData );
					rawData = null;
					if( animation != null ) {
						image = animation.nextFrame();
						scaleImage();
						AnimationThread st = new AnimationThread( this );
						// Set before the thread starts, so a stop asked before it runs waits for it.
						running = true;
						st.start();
						return;
					} else animation = null;
				} catch( Exception ex ) {
				} catch( Error err ) {
				}
				// Failure path: close what is open, drop partial state with release, set
				// needsRedraw and reload with allowGifPlayer false. That call has playIt false, so
				// the recursion goes one level deep.
				try {
					if( i != null ) i.close(); 
				} catch( Exception ex ) {
				}
				try {
					if( s != null ) s.close(); 
				} catch( Exception ex ) {
				}
				release();
				needsRedraw = true;
				loadImage( index, false );
				return;
		}
		rawData = null;
		System.gc();
		} catch( Exception ex ) {
			try { if( i != null ) i.close(); } catch( Exception ey ) {}
			try { if( s != null ) s.close(); } catch( Exception ey ) {}
			rawData = null;
			System.gc();
			showError( Strings.LOAD_FAILED, ex.toString() );
		} catch( Error err ) {
			try { if( i != null ) i.close(); } catch( Exception ey ) {}
			try { if( s != null ) s.close(); } catch( Exception ey ) {}
			rawData = null;
			System.gc();
			showError( Strings.LOAD_FAILED, err.toString() );
		}
	}
	
	/**
	 * Fits image to the screen with a fixed-point factor where 10000 means 1.0, taking the smaller
	 * of the width and height ratios. Rotation 1 or 3 swaps the compared sizes. Example: 480x640
	 * on 240x320 gives 2400000/480 = 5000 and 3200000/640 = 5000, so with shrinkToFit the result
	 * is 240x320. Returns false when no setting allows the change, and true otherwise, even when
	 * scaling failed and only needsRedraw was set.
	 */
	private boolean scaleImage() {
		if( image == null ) return false;
		int w = image.getWidth();
		int h = image.getHeight();
		int rw = w;
		int rh = h;
		if( rotation == 1 || rotation == 3 ) {
			int p = rw;
			rw = rh;
			rh = p;
		}
		int newSizeW = rw;
		int newSizeH = rh;
		int nprop1 = Alerts.screenWidth( this ) * 10000;
		nprop1 = nprop1 / newSizeW;
		int nprop2 = Alerts.screenHeight( this ) * 10000;
		nprop2 = nprop2 / newSizeH;
		int usedprop;
		if( nprop1 < nprop2 ) usedprop = nprop1;
		else usedprop = nprop2;
		// enlargeToFit allows enlarging and shrinkToFit allows shrinking. With neither matching, the
		// image stays unchanged and false is returned.
		if( !( Settings.enlargeToFit && usedprop > 10000 ) && !( Settings.shrinkToFit && usedprop < 10000 ) ) return false;
		newSizeW = w * usedprop / 10000;
		newSizeH = h * usedprop / 10000;
		int[] newSize = new int[2];
		// The fallback scaler below reads the picture from here, as the field is cleared first.
		Image source = image;
			try {
				int[] pixels;
				// Scaling runs in place in this array, so when enlarging it must already hold the
				// new size; shrinking needs only the source size.
				if( newSizeW >= w && newSizeH >= h ) {
					pixels = new int[newSizeW * newSizeH];
				} else {
					pixels = new int[w * h];
				}
				image.getRGB(pixels, 0, w, 0, 0, w, h );
				image = null;
				System.gc();
				int res;
				res = scaleRgb( pixels, w, h, usedprop, newSize );
				if( res == 0 || res == 1 ) {
					image = Image.createRGBImage( pixels, newSize[0], newSize[1], false );
				}
				
			} catch( OutOfMemoryError ex ) {
				// Out of memory for the full pixel array: restore the picture and read it pixel by
				// pixel with scaleFromImage, which needs only the target array. If that fails too,
				// the unscaled picture stays and needsRedraw is set.
				image = source;
				try {
					int[] pixels = new int[newSizeW * newSizeH];
					int res;
					res = scaleFromImage( image, pixels, w, h, usedprop, newSize );
					if( res == 0 || res == 1 ) {
						image = Image.createRGBImage( pixels, newSize[0], newSize[1], false );
					}
					if( res == 2 ) {
						needsRedraw = true;
					}
					System.gc();
				} catch( OutOfMemoryError ex2 ) {
					needsRedraw = true;					
				}
			} catch( Error ex ) {
				needsRedraw = true;
			}
			System.gc();
			return true;
	}
	
	
	// 0 = done, 1 = same size, 2 = failed
	private static int scaleRgb( int[] data, int w, int h, int proportion, int[] newSize ) {
		// Nearest-neighbour scaling in place: each target pixel copies the source pixel at
		// newX*10000/proportion, newY*10000/proportion. Shrinking walks forward because each
		// source index is at or after its target; enlarging walks backward because it is at or
		// before. Either way no pixel is overwritten before it is read. newSize is filled even
		// when 1 or 2 is returned.
		int oldSizeW = w;
		int oldSizeH = h;
		int newSizeW = oldSizeW * proportion / 10000;
		int newSizeH = oldSizeH * proportion / 10000;
		newSize[0] = newSizeW;
		newSize[1] = newSizeH;
		int newX, newY;
		int oldX, oldY;
		try {
			if( newSizeW == oldSizeW ) { // Same size, nothing to do
				return 1;
			} else if( newSizeW < oldSizeW ) {
				for( newY = 0; newY < newSizeH; newY++ ) { 
					for( newX = 0; newX < newSizeW; newX++ ) {
						oldX = newX * 10000 / proportion;
						oldY = newY * 10000 / proportion;
						data[newX + newY * newSizeW] = data[oldX + oldY * oldSizeW];
					}
				}
			} else { // Enlarging													
				for( newY = newSizeH - 1; newY > -1; newY-- ) { 
					for( newX = newSizeW - 1; newX > -1; newX-- ) {
						oldX = newX * 10000 / proportion;
						oldY = newY * 10000 / proportion;
						data[newX + newY * newSizeW] = data[oldX + oldY * oldSizeW];
					}
				}
			}
			return 0;
		} catch( Exception ex ) {
			return 2;
		} catch( Error ex ) {
			return 2;
		}
	}
	
	/**
	 * Same mapping as scaleRgb, but each source pixel is read from the Image through a one-element
	 * buffer, one getRGB call per pixel, so no source array is allocated.
	 */
	private static int scaleFromImage( Image i, int[] data, int w, int h, int proportion, int[] newSize ) {
		int oldSizeW = w;
		int oldSizeH = h;
		int newSizeW = oldSizeW * proportion / 10000;
		int newSizeH = oldSizeH * proportion / 10000;
		newSize[0] = newSizeW;
		newSize[1] = newSizeH;
		int oldX, oldY;
		int newX, newY;
		int[] aux = new int[1];
		try {
			if( newSizeW == oldSizeW ) { // Same size, nothing to do
				return 1;
			}
			for( newY = 0; newY < newSizeH; newY++ ) { 
				for( newX = 0; newX < newSizeW; newX++ ) {
					oldX = newX * 10000 / proportion;
					oldY = newY * 10000 / proportion;
					i.getRGB( aux, 0, 1, oldX, oldY, 1, 1 );
					data[newX + newY * newSizeW] = aux[0];
				}		
			}
			return 0;
		} catch( Exception ex ) {
			return 2;
		} catch( Error ex ) {
			return 2;
		}
	}

	public void keyReleased( int keyCode ) {
		MultiME.globalKeyReleased( this, keyCode );
	}
	
	/**
	 * Pans while a digit key is held. Each round moves a quarter screen for the Canvas KEY_NUM4,
	 * 6, 2 or 8 codes and repaints, along an axis only where the turned picture is larger than the
	 * screen. It ends when pendingKey becomes 0, orders.enabled is set or a sleep is interrupted.
	 */
	public final void scrollLoop( FlaggedState orders ) {
		try {
			int imdh = 0;
			int imdw = 0;
			long sleep = 0;
			while( true ) {
				// Read each round, as image can change while scrolling.
				if( image != null ) {
					imdw = image.getWidth();
					imdh = image.getHeight();
					if( rotation == 1 || rotation == 3 ) {
						int t = imdw;
						imdw = imdh;
						imdh = t;
					}
				}				
				if( pendingKey == 0 ) return;
				if( orders.enabled ) break;
				if( pendingKey == 52 ) {
					// Clamped so no edge comes inside the screen. Example: screen 240, centre 120,
					// picture 480: each step moves offsetX by 60, the left clamp is 120-240 = -120
					// and the right clamp 120-240+480-240 = 120, so offsetX stays in -120..120.
					if( imdw > Alerts.screenWidth( this ) ) {
						offsetX -= Alerts.screenWidth( this ) / 4;
						if( centerX - ( imdw / 2 ) - offsetX > 0 ) offsetX = centerX - ( imdw / 2 );
						repaint();
					}
				} else if( pendingKey == 54 ) {
					if( imdw > Alerts.screenWidth( this ) ) {
						offsetX += Alerts.screenWidth( this ) / 4;
						if( centerX - ( imdw / 2 ) - offsetX + imdw < Alerts.screenWidth( this ) ) 
							offsetX = centerX - ( imdw / 2 ) + imdw - Alerts.screenWidth( this );
						repaint();
					}
				} else if( pendingKey == 50 ) {
					// Vertical panning clamps the same way, using heights.
					if( imdh > Alerts.screenHeight( this ) ) {
						offsetY -= Alerts.screenHeight( this ) / 4;
						if( centerY - ( imdh / 2 ) - offsetY > 0 ) offsetY = centerY - ( imdh / 2 );
						repaint();
					}
				} else if( pendingKey == 56 ) {
					if( imdh > Alerts.screenHeight( this ) ) {
						offsetY += Alerts.screenHeight( this ) / 4;
						if( centerY - ( imdh / 2 ) - offsetY + imdh < Alerts.screenHeight( this ) ) 
							offsetY = centerY - ( imdh / 2 ) + imdh - Alerts.screenHeight( this );
						repaint();
					}
				}
				// The first pause uses initialDelay and later repeats use repeatDelay.
				if( sleep != 0 ) Thread.sleep( Settings.repeatDelay );
				else Thread.sleep( Settings.initialDelay ); 
				sleep = 1;
			}
		} catch( Exception ex ) {
		}
	}
	
	/**
	 * Stores the key for the scroll thread, gives it a fresh FlaggedState, and yields so it can
	 * take its first step at once.
	 */
	private void startScroll( int aPendingKey ) {
		pendingKey = aPendingKey;
		scrollState = new FlaggedState();
		scrollThread = new ScrollThread( this );
		scrollThread.start();
		Thread.yield();
	}
	
	public void keyPressed( int keyCode ) {
		MultiME.globalKeyPressed( this, keyCode );		
	}
	
	/**
	 * Resets the static held key along with the load notice.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded( "q" );
		pendingKey = 0;
	}
	
	/**
	 * Any press first ends a running scroll. Codes 48 to 57 are the Canvas digit keys; other keys
	 * go by the mapped game action, where 6 and 1 step through items with wrap-around and 5 and 2
	 * turn by a quarter. Branches that change the picture fall through to the repaint at the end.
	 */
	public void __keyPressed( int keyCode ) {
		int code;
		pendingKey = 0;
		if( scrollState != null ) scrollState.enabled = true;
		scrollThread = null;
		System.gc();
		String s;
		code = getGameAction( keyCode );
		code = Alerts.mapGameAction( code );
		keyCode = Alerts.mapKeyCode( keyCode );
		s = Alerts.systemKey( this, keyCode );
		s = Alerts.keyName( s );
		// Leaves the viewer: stop the animation, hand the path to the browser, switch back, then
		// free the picture.
		if( s.equals( "SOFT1" ) ) {
			waitForStop();
			owner.openFile( Alerts.pathAt( items, index ) );
			// The browser's box repaints the screen shown, still this one: freed after that, so it loads nothing.
			Alerts.exitToBrowser();
			release();					
			return;
		}
		if( s.equals( "SOFT2" ) || s.equals( "SOFT3" ) ) {
			FileListScreen listScreen = new FileListScreen( this );
			FakeDisplay.getDisplay( MiniCommander.instance ).setCurrent( listScreen );
			return;
		}
		if( keyCode == 48 ) {
			MediaEntry me = (MediaEntry)items.elementAt( index );
			me.marked = !me.marked;
		} else if( keyCode == 49 ) {
			// Cycles 0, 1, 2, then back to 0.
			Settings.infoOverlay++;
			if( Settings.infoOverlay > 2 ) Settings.infoOverlay = 0;
			repaint();
			return;
		} else if( keyCode == 57 ) {
			Settings.enlargeToFit = !Settings.enlargeToFit;
			// Reloading applies the new fit setting to a freshly decoded picture.
			showItem( index );
		} else if( keyCode == 51 ) {
			Settings.shrinkToFit = !Settings.shrinkToFit;
			showItem( index );
		} else if( keyCode == 52 || keyCode == 54 || keyCode == 50 || keyCode == 56 ) {
			startScroll( keyCode );
			return;
		} else if( keyCode == 53 ) {
			offsetX = 0;
			offsetY = 0;
		} else if( keyCode == 55 ) {
			Settings.useExifThumbnail = !Settings.useExifThumbnail;
			String sa = Alerts.pathAt( items, index );
			sa = sa.toLowerCase();
			// The setting only affects JPEGs here, so other files are not reloaded.
			if( sa.endsWith( ".jpg" ) || sa.endsWith( ".jpeg" ) ) {
				showItem( index );
				repaint();
			}
			return;
		} else if( code == 6 ) {
			index++;
			if( index >= items.size() ) index = 0;
			showItem( index );
		} else if( code == 1 ) {
			index--;
			if( index < 0 ) index = items.size() - 1;
			showItem( index );
		} else if( code == 5 ) {
			rotation++;
			if( rotation == 4 ) rotation = 0;
			
			// With fitting on, the fit depends on the orientation, as width and height swap, so
			// the picture is reloaded; otherwise paint only turns it.
			if( Settings.enlargeToFit || Settings.shrinkToFit ) showItem( index );
			repaint();
			return;
		} else if( code == 2 ) {
			rotation--;
			if( rotation < 0 ) rotation = 3;
			if( Settings.enlargeToFit || Settings.shrinkToFit ) showItem( index );
		} else return;
		repaint();
	}
	
	// Handling repeat
	public void keyRepeated( int keyCode ) {
		MultiME.globalKeyRepeated( this, keyCode );		
	}
	
	public void __keyRepeated( int keyCode ) {
		super.__keyRepeated( keyCode );
	}
	
	/**
	 * BACK on release leaves the viewer as SOFT1 does; any other release ends a held-key scroll.
	 */
	public void __keyReleased( int keyCode ) {
		String s;
		s = Alerts.systemKey( this, keyCode );
		s = Alerts.keyName( s );
		if( s.equals( "BACK" ) ) {
			waitForStop();
			owner.openFile( Alerts.pathAt( items, index ) );
			// The browser's box repaints the screen shown, still this one: freed after that, so it loads nothing.
			Alerts.exitToBrowser();
			release();				
			return;
		}
		pendingKey = 0;
		if( scrollState != null ) scrollState.enabled = true;
		scrollThread = null;
		System.gc();
	}
	
	/**
	 * Clears the static held key.
	 */
	public static void staticSuperCleaningRoutine() {
		pendingKey = 0;
	}
}
