/*
 * Tests a Processing sketch that plays audio and drives sheets from FFT band averages. The first
 * test runs the whole sketch and waits for frames. The others build a Sheet directly against a
 * hand-built FFT or an offscreen Java2D renderer, then call Draw to check firing, movement and
 * fill colour.
 */
import static org.junit.Assert.*;

import ddf.minim.analysis.FFT;

import org.junit.Test;

import processing.awt.PGraphicsJava2D;
import processing.core.PApplet;

public class sketch_apr09aTest {

	@Test
	public void startsPlaysTheSongAndOpensTheView() throws Exception {
		sketch_apr09a oSketch = new sketch_apr09a();
		PApplet.runSketch( new String[] { "sketch_apr09a" }, oSketch );
		// The sketch gets up to 20 seconds to reach 120 frames, polled every 100 ms.
		long lEnd = System.currentTimeMillis() + 20000;
		while ( oSketch.frameCount < 120 && System.currentTimeMillis() < lEnd ) {
			Thread.sleep( 100 );
		}
		assertTrue( oSketch.frameCount >= 120 );
		assertTrue( oSketch.m_oAudioPlayer.isPlaying() );
		assertTrue( oSketch.fFovScaler > 0.f );
	}

	@Test
	public void aSheetFiresOnTheEnergyOfItsBand() {
		sketch_apr09a oSketch = new sketch_apr09a();
		oSketch.m_oFFT = new FFT( 1024, 44100 );
		oSketch.m_oFFT.linAverages( oSketch.iNumAverages );
		float[] aSignal = new float[ 1024 ];
		// The tone sits at band 20's centre frequency, so band 20 gets the energy while band 200
		// should stay quiet.
		float fFreq = oSketch.m_oFFT.getAverageCenterFrequency( 20 );
		for ( int i = 0; i < aSignal.length; ++i ) {
			aSignal[ i ] = 0.5f * (float)Math.sin( 2.0 * Math.PI * fFreq * i / 44100.0 );
		}
		oSketch.m_oFFT.forward( aSignal );

		sketch_apr09a.Sheet oLoud = oSketch.new Sheet( 20 );
		sketch_apr09a.Sheet oSilent = oSketch.new Sheet( 200 );
		oLoud.Draw();
		oSilent.Draw();
		assertTrue( oLoud.m_bIsActive );
		// A sheet that fires starts at x = -30.
		assertEquals( -30.f, oLoud.m_vecPos.x, 0.f );
		assertFalse( oSilent.m_bIsActive );
	}

	sketch_apr09a.Sheet startedSheet( sketch_apr09a oSketch ) {
		PGraphicsJava2D oGraphics = new PGraphicsJava2D();
		oGraphics.setParent( oSketch );
		oGraphics.setSize( 100, 100 );
		oGraphics.beginDraw();
		// Sheets draw through the sketch's g, so a 100x100 renderer with beginDraw already called
		// is installed first.
		oSketch.g = oGraphics;
		sketch_apr09a.Sheet oSheet = oSketch.new Sheet( 0 );
		oSheet.Start( 0.f );
		return oSheet;
	}

	@Test
	public void aStartedSheetFliesAndRetiresPastTheEnd() {
		sketch_apr09a oSketch = new sketch_apr09a();
		sketch_apr09a.Sheet oSheet = startedSheet( oSketch );
		int iDraws = 0;
		// The 1000-draw cap stops a sheet that never retires from hanging the test.
		while ( oSheet.m_bIsActive && iDraws++ < 1000 ) {
			float fBefore = oSheet.m_vecPos.x;
			oSheet.Draw();
			assertEquals( fBefore + oSheet.m_fSpeed, oSheet.m_vecPos.x, 1e-4f );
			// A sheet stays active exactly while x is at most fMaxPos.
			assertEquals( oSheet.m_vecPos.x <= oSketch.fMaxPos, oSheet.m_bIsActive );
		}
		assertFalse( oSheet.m_bIsActive );
	}

	@Test
	public void theColourFadesPastTheFadeDepthAndDarkensWithDepth() {
		sketch_apr09a oSketch = new sketch_apr09a();
		sketch_apr09a.Sheet oSheet = startedSheet( oSketch );
		// Zero speed keeps each Draw at the position set just before it.
		oSheet.m_fSpeed = 0.f;
		oSheet.m_vecColour.set( 200.f, 0.f, 0.f );
		oSheet.m_vecPos.set( 10.f, 0.f, 0.f );
		oSheet.Draw();
		assertEquals( 200.f, oSketch.red( oSketch.g.fillColor ), 1.f );
		oSheet.m_vecPos.set( 35.f, 0.f, 0.f );
		oSheet.Draw();
		// At x = 35 red fades from 200 to a third, about 66.7, while at x = 10 it is unfaded.
		assertEquals( 200.f / 3.f, oSketch.red( oSketch.g.fillColor ), 1.f );
		oSheet.m_vecPos.set( 10.f, 0.f, 30.f );
		oSheet.Draw();
		// Depth z = 30 at x = 10 darkens red to a quarter, 50.
		assertEquals( 50.f, oSketch.red( oSketch.g.fillColor ), 1.f );
	}
}
