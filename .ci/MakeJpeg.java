// Writes a JPEG of the given size (a colour gradient) for the sample share: MakeJpeg FILE WIDTH HEIGHT
public class MakeJpeg {
	public static void main(String[] a) throws Exception {
		int w = Integer.parseInt(a[1]), h = Integer.parseInt(a[2]);
		java.awt.image.BufferedImage i = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				i.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 0x80);
		if (!javax.imageio.ImageIO.write(i, "jpg", new java.io.File(a[0])))
			throw new RuntimeException("no jpeg writer");
	}
}
