/*
 * Reads a packed sprite layout from a DataInputStream into parallel arrays, then draws one frame
 * of it from its four-byte piece records. load must run before drawFrame. It fills the module
 * sizes, each frame's run of piece records, optional per-frame rectangles, the animation sequences
 * and the motion table. drawFrame turns each piece into a module, applies the flips and anchor
 * shifts, sets a clip for the 240x320 screen and paints through the attached Sprite or through
 * GameCanvas.drawRegionSafe.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap
{
	private boolean			compactIndexing;

	/**
	 * Two shorts per module (width, height) when compactIndexing is set, four (u, v, width,
	 * height) otherwise.
	 */
	private short[]			tiles;

	/**
	 * Eight slots per frame, filled as two optional groups of four signed bytes.
	 */
	private short[]			extraCoords;

	private byte[]			spanLengths;

	/**
	 * Start of each frame's records, counted in records; multiply by four for the byte position in
	 * spanData.
	 */
	private short[]			spanOffsets;

	/**
	 * Four bytes per record: module index low byte, then six high index bits plus two transform
	 * flags, then x offset and y offset.
	 */
	private byte[]			spanData;

	public byte[]			animFrameCounts;

	public byte[][]			animSequences;

	public byte[]			animMotionIds;

	public short[]			motions;

	public Sprite			sprite;

	public static int[]		animHeaders;

	public static long[]	tempLongs;

	public int header;
	
	public final void load( DataInputStream stream )
	{
		header = GameCanvas.readInt( stream );

		// Value is read only to advance the stream.
		GameCanvas.readUnsignedShort( stream );

		int n = GameCanvas.readUnsignedShort( stream );

		tiles = new short[ n << 1 ];

		compactIndexing = true;

		int incr = ( compactIndexing ? 2 : 4 );

		for ( int i = 0; i < n; i++ )
		{
			for ( int j = 0; j < incr; j++ )
			{
				tiles[ i * incr + j ] = GameCanvas.readShort( stream );
			}
		}

		int frameTotal = GameCanvas.readUnsignedShort( stream );

		extraCoords = new short[ frameTotal << 3 ];

		spanLengths = new byte[ frameTotal ];

		spanOffsets = new short[ frameTotal ];

		// Running record total. If frame 0 holds 3 records, frame 1 starts at offset 3, which is
		// byte 12.
		short span = 0;

		n = GameCanvas.readUnsignedShort( stream );

		spanData = new byte[ n << 2 ];

		for ( int i = 0; i < frameTotal; i++ )
		{
			byte rectFlags = GameCanvas.readUnsignedByte( stream );

			int j = GameCanvas.readUnsignedByte( stream );

			spanLengths[ i ] = ( byte ) j;

			spanOffsets[ i ] = span;

			int k = ( span << 2 );

			span += j;

			for ( j <<= 2; --j >= 0; )
			{
				spanData[ k++ ] = GameCanvas.readSignedByte( stream );
			}

			// Bit 7 brings the first group of four values and bit 6 the second; a group that is
			// not sent stays zero.
			if ( ( rectFlags & 1 << 7 ) != 0 )
			{
				extraCoords[ ( i << 3 ) ] = GameCanvas.readSignedByte( stream );
				extraCoords[ ( i << 3 ) + 1 ] = GameCanvas.readSignedByte( stream );
				extraCoords[ ( i << 3 ) + 2 ] = GameCanvas.readSignedByte( stream );
				extraCoords[ ( i << 3 ) + 3 ] = GameCanvas.readSignedByte( stream );
			}

			if ( ( rectFlags & 1 << 6 ) != 0 )
			{
				extraCoords[ ( i << 3 ) + 4 ] = GameCanvas.readSignedByte( stream );
				extraCoords[ ( i << 3 ) + 5 ] = GameCanvas.readSignedByte( stream );
				extraCoords[ ( i << 3 ) + 6 ] = GameCanvas.readSignedByte( stream );
				extraCoords[ ( i << 3 ) + 7 ] = GameCanvas.readSignedByte( stream );
			}
		}

		n = GameCanvas.readUnsignedShort( stream );

		animFrameCounts = new byte[ n ];
		animSequences = new byte[ n ][];
		animMotionIds = new byte[ n ];

		for ( int i = 0; i < n; i++ )
		{
			int length = GameCanvas.readUnsignedByte( stream );

			animFrameCounts[ i ] = ( byte ) length;
			// Two bytes per sequence entry.
			animSequences[ i ] = new byte[ length << 1 ];

			try
			{
				GameCanvas.readFully( stream, animSequences[ i ], 0, length << 1 );
				animMotionIds[ i ] = GameCanvas.readUnsignedByte( stream );
			}
			catch ( Exception e )
			{
			}

		}

		n = GameCanvas.readUnsignedByte( stream );

		// The stored count is one less than the number of motions, so 0 still reads one motion of
		// four shorts.
		int motionCount = n + 1;

		motions = new short[ motionCount << 2 ];

		for ( int i = 0; i < motionCount; i++ )
		{
			motions[ i << 2 ] = GameCanvas.readShort( stream );
			motions[ ( i << 2 ) + 1 ] = GameCanvas.readShort( stream );
			motions[ ( i << 2 ) + 2 ] = GameCanvas.readShort( stream );
			motions[ ( i << 2 ) + 3 ] = GameCanvas.readShort( stream );
		}
	}

	public final void drawFrame(
			int spriteFrame,
			int index,
			int x, int y,
			boolean flipH, boolean flipV )
	{
		byte[] data = spanData;
		int startOffset = spanOffsets[ index ] << 2;
		int endOffset = startOffset + ( spanLengths[ index ] << 2 );
		for ( int i = startOffset; i < endOffset; i += 4 )
		{
			// The top two bits are transform flags: bit 1 horizontal, bit 0 vertical.
			int flags = (data[ i + 1 ] & 0xff) >> 6;
			int moduleOffset;	
			short u,v, width, height;
			
			if ( compactIndexing )
			{
				// Builds a 14-bit module index and doubles it to index tiles. Bytes 0x05, 0x41
				// give index 0x105 (261), flags 1 and offset 522.
				moduleOffset = ( ( ( data[ i ] & 0xff ) + ( ( ( data[ i + 1 ] & 0x3f ) ) << 8 ) ) << 1 );
				u=v=0;
				width = tiles[ moduleOffset+ 0 ];
				height =  tiles[ moduleOffset + 1 ];
			}
			else
			{
				moduleOffset =  ( data[ i ] & 0xff ) << 2;
				
				u = tiles[ moduleOffset+ 0 ];
				v = tiles[ moduleOffset+ 1 ];
				width = tiles[ moduleOffset + 2 ];
				height =  tiles[ moduleOffset+ 3 ];
			}

			int dx;
			if(flipH)
			{
				// A flip mirrors the offset and toggles the matching flag.
				dx = x - data[ i+2 ];
				flags^=2;
			}
			else
			{
				dx = x + data[ i+2 ];
			}
			
			int dy;
			if(flipV)
			{
				dy = y - data[ i+3 ];
				flags^=1;
			}
			else
			{
				dy = y + data[ i+3 ];
			}
			
			// A flipped piece is shifted back by its size so it extends away from the mirrored
			// anchor.
			if ( ( flags & 2 ) != 0 )
				dx-=width;
			if ( ( flags & 1 ) != 0 )
				dy-=height;
			
			
			int x1 = dx;
			int y1 = dy;
			int x2 = dx+ width;
			int y2 = dy+ height;

			// clamp to the 240x320 screen
			if(x2>240)
				x2=240;
			if(y2>320)
				y2=320;
			
			// Pieces left with no visible area are skipped.
			if(	x2<=0 ||y2<=0||x2-x1 <=0 || y2-y1 <=0)
				continue;
			
			GameCanvas.screenGraphics.setClip( x1, y1, x2-x1, y2-y1 );

			if ( sprite != null )
			{
				sprite.setFrame( spriteFrame );
				if ( compactIndexing )
				{
					// Shifting moduleOffset back recovers the module index.
					sprite.paint( GameCanvas.screenGraphics , moduleOffset >>1, dx , dy, flags );
				}
				else
				{
					sprite.paint( GameCanvas.screenGraphics, moduleOffset >>2, dx, dy, flags );
				}
			}
			else
			{
				try
				{
					GameCanvas.drawRegionSafe( null, u, v, width, height, flags, dx, dy, Graphics.TOP | Graphics.LEFT );
				}
				catch ( Exception e )
				{
				}
			}
			// Restores the full-screen clip after each piece.
			GameCanvas.screenGraphics.setClip( 0, 0, 240, 320 );

		}
	}
}
