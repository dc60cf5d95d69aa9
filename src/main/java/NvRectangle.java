/* A rectangle given by its edges; right and bottom lie just outside it */
public class NvRectangle
{
    public int left, top, right, bottom;

    public NvRectangle()
    {
    }

    public NvRectangle(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /* Check whether this rectangle and another one overlap */
    public boolean isIntersectedWith(NvRectangle pOther)
    {
        return left < pOther.right && pOther.left < right
            && top < pOther.bottom && pOther.top < bottom;
    }
}
