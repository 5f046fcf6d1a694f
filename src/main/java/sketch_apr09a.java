import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;

import processing.core.PApplet;
import processing.core.PVector;

public class sketch_apr09a extends PApplet {

	// pointers to audio playing stuff
	Minim m_oMinim;
	AudioPlayer m_oAudioPlayer;
	FFT m_oFFT;
	
	// just getting some large powers of 2
	int iNumAverages = (int)Math.pow(2, 8);
	
	int iNumSheets = iNumAverages;
	
	/**
	 * Each sheet reads the FFT average at its own index, so there can be no more sheets than
	 * averages.
	 */
	Sheet[] aSheets = new Sheet[iNumSheets];
	
	float fMaxPos = 40.f;
	float fColourFadeDepth = 25.f;
	
	float fMaxDepthOffset = 30.f;
	
	float fEnergyScale = (1.f/2.f);
	float fTriggerEnergy = 0.95f;

	float fMinFov = 0.2991993f;
	float fMaxFov = 2.6179938f;
	float fFovScaler = 0.f;
	
	@SuppressWarnings("deprecation")
	public void settings() {
		size( 720, 450, OPENGL );
	}

	public void setup() {
		m_oMinim = new Minim( this );
		
		m_oAudioPlayer = m_oMinim.loadFile( "4mat-MyBeautifulEmptyHeart.mp3", 1024 );
		m_oAudioPlayer.loop();

		// sample rate and trasforming
		m_oFFT = new FFT( m_oAudioPlayer.bufferSize(), m_oAudioPlayer.sampleRate() );
		m_oFFT.linAverages( iNumAverages );
		
		/* increase this number for a faster animation */
		frameRate( 30 );
		
		for( int i = 0; i < iNumSheets; ++i ) {
			aSheets[ i ] = new Sheet( i );
		}
		
		rectMode( CENTER );
		
		strokeWeight( 2.f );
	}

	public void draw() 
	{
		// signal processing
		m_oFFT.forward( m_oAudioPlayer.mix );

		// how many active sheets... increase fFov when many are active
		// decrease fFov when many are not active...
		int iActiveCount = 0;
		for ( int i = 0; i < iNumSheets; ++i ) {
			if ( aSheets[i].m_bIsActive ) {
				++iActiveCount;
			}
		}

		// Half the sheets active already gives the widest view, e.g. 64 of 256 gives 0.5 and 128
		// or more gives 1.
		float fFovDest = constrain(2.f*iActiveCount/iNumSheets, 0.f, 1.f);
		
		// Moves 1% of the way toward the target each frame, so half the gap closes in about 69
		// frames.
		fFovScaler = fFovScaler*0.99f + fFovDest*0.01f;
		
		
		// move camera
		perspective( lerp(fMinFov, fMaxFov, fFovScaler), (float)width/height, 0.1f, 500.f );
		
		camera( 0.f, 0.f, 15.f, 0.f, 0.f, 0.f, 0.f, 1.f, 0.f );
		
		background( 0.f, 0.f, 0.f );
		
		for ( int i = 0; i < iNumSheets; ++i ) {
			aSheets[i].Draw();
		}
	}

	class Sheet
	{
		// params
		int m_iFreq;
		boolean m_bIsActive;
		PVector m_vecPos;
		PVector m_vecColour;
		float m_fSpeed;
		float m_fWidth;
		float m_fHeight;
		int m_iMode;

		Sheet( int iFreq )
		{
			m_iFreq = iFreq;
			
			m_vecPos = new PVector( 0.f, 0.f, 0.f );
			m_vecColour = new PVector( 0.f, 0.f, 0.f );

			m_bIsActive = false;
		}

		public void Start( float fAmountMoreThanNeeded ) {
			m_bIsActive = true;

			// set params, random, etc...			
			m_vecPos.x = -30.f;// offscreen
			m_vecPos.y = (int)random(-15.f, 15.f);
			m_vecPos.z = (int)random(0.f, fMaxDepthOffset);

			switch ( (int)random(0.f, 2.f) ) 
			{
				case 0:
					m_vecColour.x = 225; m_vecColour.y = 227; m_vecColour.z = 255; break;// fiordland
				case 1:
					m_vecColour.x = 250; m_vecColour.y = 23; m_vecColour.z = 20; break;// meteorite
				default:
					m_vecColour.x = 0xff; m_vecColour.y = 0; m_vecColour.z = 0xff; break; // purppp
			}

			/* trying a speed that is relative to how much it went over the threshold.. */
			m_fSpeed = random(0.1f, 2.f + 2.f*fAmountMoreThanNeeded);


			// ranges...
			// lets make a higher energy correspond to a larger sheet
			m_fWidth = (int)random(1.f, 5.f + 5.f*fAmountMoreThanNeeded);
			m_fHeight = (int)random(1.f, 5.f + 5.f*fAmountMoreThanNeeded);

			// mode for left or right movement
			m_iMode = (int)random( 0.f, 2.f );
		}

		public void Draw()
		{
			if ( !m_bIsActive )
			{
				// try to trigger...
				float fEnergy = constrain(m_oFFT.getAvg(m_iFreq)*fEnergyScale, 0.f, 1.f);
			
				// The overshoot is rescaled by 1/fTriggerEnergy, and energy is capped at 1, so it
				// lies in 0..about 0.053; full energy gives a speed up to about 2.1 and sizes up
				// to about 5.3.
				if( fEnergy > fTriggerEnergy ) Start( (fEnergy - fTriggerEnergy)*(1.f/fTriggerEnergy) );
			}
			else
			{
				m_vecPos.x += m_fSpeed;

				// The sheet is still drawn this frame after it passes fMaxPos, and it restarts
				// from the left next time.
				if ( m_vecPos.x > fMaxPos) m_bIsActive = false;
				
				// how full the colour should be
				float fBrightness;

				if ( m_vecPos.x < fColourFadeDepth ) {
					// full
					fBrightness = 1.f;
				} else {
					// 0...1
					fBrightness = 1.f - (m_vecPos.x - fColourFadeDepth)/(fMaxPos - fColourFadeDepth);
				}

				// darken sheets that sit further back
				float fDepthMul = (1.f - ( (m_vecPos.z / (fMaxDepthOffset))*0.75f ) );
				
				fBrightness = fBrightness*fDepthMul;

				fill( m_vecColour.x*fBrightness, m_vecColour.y*fBrightness, m_vecColour.z*fBrightness );
				stroke( m_vecColour.x*fBrightness*5.f, m_vecColour.y*fBrightness*5.f, m_vecColour.z*fBrightness*5.f );

				pushMatrix();

				/* make sure there are no stacks of RECT : call pop() after */
				if( m_iMode == 0 ) {
					rotateY(PI/4.f);				
					translate(m_vecPos.x, m_vecPos.y, -m_vecPos.z);
				}
				else {
					rotateY(-PI/4.f);
					// The mirrored rotation and negated x make this sheet travel the opposite way.
					translate(-m_vecPos.x, m_vecPos.y, -m_vecPos.z);
				}

				rect(0, 0, m_fWidth, m_fHeight);

				popMatrix();
			}
		}
	}
	
	static public void main(String args[])
	{
		PApplet.main( new String[] { "--bgcolor=#ECE9D8", "sketch_apr09a" } );
	}
}
