import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* The 2D Sprite Class */
public class NvSprite 
{
    protected JewelFeverCanvas m_pCanvas;
    protected int m_iX, m_iY;
    protected int m_iVX, m_iVY;
    protected boolean m_bVisible;
    protected int m_iType;
    protected Image[] m_spriteImages;
    protected int m_iFrame;
    protected int m_iNumFrames;
    protected long m_lFrameTick;
    protected long m_lFrameDelay;
    protected Image m_spriteImage;
    protected int m_iImageType;
    
    /**
     * IMAGE_SINGLE takes frames from one horizontal strip of equal-width frames. IMAGE_MULTIPLE
     * draws one whole Image per frame. Only the constructors set the mode, and setImage never
     * changes it, so a strip sprite ignores an array passed later.
     */
    public static final int IMAGE_SINGLE = 0;
    public static final int IMAGE_MULTIPLE = 1;
    
    /**
     * m_iNumFrames stays 0 and m_pCanvas stays null here. A strip needs a frame count above zero,
     * because getWidth divides by it. Drawing a strip needs a canvas to reset the clip.
     */
    public NvSprite()
    {
        m_pCanvas = null;
        m_iVX = m_iVY = 0;
        m_iX = m_iY = 0;
        m_iImageType = IMAGE_SINGLE;

        m_spriteImage = null;
        m_spriteImages = null;

        m_bVisible = true;
        m_iType = 0;
        
        m_iFrame = 0;
        m_iNumFrames = 0;
        m_lFrameTick = 0;
        m_lFrameDelay = 15;
    }
    
    /**
     * iNumFrames must be at least 1. The strip width should be a multiple of it, or the integer
     * division in getWidth drops the leftover columns.
     */
    public NvSprite(JewelFeverCanvas pCanvas, Image spriteImage, int iNumFrames, int iType)
    {
        this.m_pCanvas = pCanvas;
        m_iImageType = IMAGE_SINGLE;
        setPosition(0, 0);
        setVelocity(0, 0);
        setImage(spriteImage, iNumFrames);
        setVisible(true);
        setType(iType);
        setFrame(0);
        setFrameTick(0);
        setFrameDelay(15);
    }
    
    /**
     * iNumFrames should not exceed spriteImages.length. A frame at or above iNumFrames is treated
     * as empty: size 0 and not drawn.
     */
    public NvSprite(JewelFeverCanvas pCanvas, Image spriteImages[], int iNumFrames, int iType)
    {
        this.m_pCanvas = pCanvas;
        m_iImageType = IMAGE_MULTIPLE;
        setPosition(0, 0);
        setVelocity(0, 0);
        setImage(spriteImages, iNumFrames);
        setVisible(true);
        setType(iType);
        setFrame(0);
        setFrameTick(0);
        setFrameDelay(15);    
    }
    
    public void setType(int iType)
    {
        m_iType = iType;
    }
    public int getType()
    {
        return m_iType;
    }
    
    public int getImageType()
    {
        return m_iImageType;
    }
    
    /* Set the spriteImage representing the sprite 
     * and number of Frames in the image.
     * Image frames are numbered from left to right, 
     * starting at 0.
     */    
    public void setImage(Image spriteImage, int iNumFrames)
    {
        this.m_spriteImage = spriteImage;
        this.m_iNumFrames = iNumFrames;
    }
    
    /* Set the images representing frames of the animation and 
     * number of frames in the sequence. The frames are indexed
     * starting at 0.
     */
    public void setImage(Image spriteImages[], int iNumFrames)
    {
        this.m_spriteImages = spriteImages;
        this.m_iNumFrames = iNumFrames;
    }
    public Image[] getImages()
    {
        return m_spriteImages;
    }
    public Image getImage()
    {
        return m_spriteImage;
    }
    
    /* Set the Frame to Display */
    public void setFrame(int iFrame) 
    { 
        this.m_iFrame = iFrame; 
    }
    /* Get the current Frame */
    public int getFrame() 
    { 
        return m_iFrame; 
    }
    /* Get the total number of frames */
    public int getNumFrames() 
    { 
        return m_iNumFrames; 
    }

    /* The system time of the last Frame switch */
    public void setFrameTick(long lFrameTick) 
    { 
        this.m_lFrameTick = lFrameTick; 
    }
    public long getFrameTick() 
    { 
        return m_lFrameTick; 
    }
    
    /* The delay betwen Frame switches */    
    public void setFrameDelay(long lFrameDelay) 
    { 
        this.m_lFrameDelay = lFrameDelay; 
    }
    public long getFrameDelay() 
    { 
        return m_lFrameDelay; 
    }
    
    public void setVisible(boolean bVisible) 
    { 
        this.m_bVisible = bVisible; 
    }
    public boolean isVisible() 
    { 
        return m_bVisible; 
    }

    /* Set the X coordinate of the sprite */
    public void setX(int iX) 
    { 
        this.m_iX = iX; 
    }
    /* Get the current X coordinate of the sprite */
    public int getX() 
    { 
        return m_iX; 
    }
    
    /* Set the Y Coordinate of the sprite */
    public void setY(int iY) 
    { 
        this.m_iY = iY; 
    }
    /* Get the Y coordinate of the sprite */
    public int getY() 
    { 
        return m_iY; 
    }
    
    /* Set the X and Y coordinates of the sprite */
    public void setPosition(int iX, int iY) 
    { 
        setX(iX); 
        setY(iY); 
    }

    /* Get the width of the sprite (the Frame) */
    public int getWidth() 
    { 
    	if (getImageType() == IMAGE_MULTIPLE) {
            if (m_spriteImages == null) return 0;
            // A frame index past the count reports width 0 instead of indexing past the array.
            if (m_iFrame >= m_iNumFrames) return 0;
            return m_spriteImages[m_iFrame].getWidth(); 
    	}
    	else {
            if (m_spriteImage == null) return 0;
            // A 96-pixel strip with 3 frames gives a width of 32 for every frame.
            return m_spriteImage.getWidth()/m_iNumFrames;
    	}
    }
    /* Get the height of the sprite (common to all Frames) */
    public int getHeight() 
    { 
    	// In array mode the height follows the current frame, so it may change from frame to
    	// frame.
    	if (getImageType() == IMAGE_MULTIPLE) {
            if (m_spriteImages == null) return 0;
            if (m_iFrame >= m_iNumFrames) return 0;
            return m_spriteImages[m_iFrame].getHeight(); 
            
    	}
    	else {
            if (m_spriteImage == null) return 0;
            return m_spriteImage.getHeight();
    	}
    }
    
    /* Set the X velocity of the sprite */
    public void setVX(int iVX) 
    { 
        this.m_iVX = iVX; 
    }
    /* Get the X velocity of the sprite */
    public int getVX() 
    { 
        return m_iVX;
    }
     
    /* Set the Y velocity of the sprite */
    public void setVY(int iVY) 
    { 
        this.m_iVY = iVY; 
    }
    /* Get the Y Velocity of the sprite */
    public int getVY() 
    { 
        return m_iVY; 
    }

    /* Set the X and Y Velocity of the sprite */
    public void setVelocity(int iVX, int iVY) 
    { 
        setVX(iVX); 
        setVY(iVY); 
    }
    
    /* Get the sprite as a rectangle */
    void getRect(NvRectangle pRect)
    {
        // The rectangle uses the current frame's size, so in array mode it changes with the frame.
        // A frame past the count gives a zero-size rectangle at the position.
        pRect.left = m_iX;
        pRect.top = m_iY;
        pRect.right = m_iX + getWidth();
        pRect.bottom = m_iY + getHeight();
    }
    
    /* Check to see if a collision between this sprite 
     * and another sprite happened. The collision-detection
     * is performed as part of the comparison with this object.
     */    
    public boolean isCollidedWith( NvSprite pOtherSprite )
    {
        // A hidden sprite never collides, whichever of the two is hidden.
        if (!isVisible()) return false;
        if (!pOtherSprite.isVisible()) return false;    

        // Find the rectangles that intersect
        NvRectangle rcSrc = new NvRectangle();
        NvRectangle rcTar = new NvRectangle();

        // find target rect
        getRect(rcSrc);
        pOtherSprite.getRect(rcTar);

        if (rcSrc.isIntersectedWith(rcTar)) 
            return true;
        return false;            
    }
    
    /**
     * Empty hook; the base class does nothing on collision.
     */
    public void onCollision(NvSprite pOtherSprite)
    {
    }
    
    /* Update the sprite */
    public void update(long lTick)
    {
        // The base update ignores lTick and changes nothing; velocity and frame timing are not
        // applied here.
        if (!isVisible()) return;
    }
    
    /* draw the sprite on the screen */
    public void render(Graphics g)
    {
        if (!isVisible()) return;

        if (getImageType() == IMAGE_MULTIPLE) {
            if (m_spriteImages == null) return;
            if (m_iFrame >= m_iNumFrames) return;

            g.drawImage(m_spriteImages[m_iFrame], m_iX, m_iY, Graphics.TOP | Graphics.LEFT);
	}
 	else {
            if (m_spriteImage == null) return;
            if (m_iFrame >= m_iNumFrames) return;

            // Clip to the frame and shift the strip so the current frame shows
            g.setClip(m_iX, m_iY, getWidth(), getHeight());
            // For frame 2 of 32-pixel frames the strip is drawn at m_iX - 64, so strip columns
            // 64..95 fall inside the clip at m_iX..m_iX + 31.
            g.drawImage(m_spriteImage, m_iX - getWidth()*m_iFrame, m_iY, Graphics.TOP | Graphics.LEFT);
            // The clip is reset to the full canvas, not to what the caller had set, so any clip
            // active before render is gone afterwards.
            g.setClip(0, 0, m_pCanvas.getWidth(), m_pCanvas.getHeight());
	}
    }
}
