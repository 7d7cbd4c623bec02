import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Static helpers over RandomAccessFile for the prefs file and the init scripts. Lines are
 * written and read as UTF-8.
 */
public class FileIO {

	/**
	 * Returns null when the file can't be opened.
	 */
	public static RandomAccessFile openFile(String name, String mode) {
		try {
			return new RandomAccessFile(name, mode);
		} catch(IOException e) {
			return null;
		}
	}

	/**
	 * Returns null at the end of the file or when it can't be read.
	 */
	public static String readLine(RandomAccessFile file) {
		try {
			String line = file.readLine();
			if(line == null)
				return null;
			return new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		} catch(IOException e) {
			return null;
		}
	}

	/**
	 * Writes the text and a line end; false on failure.
	 */
	public static boolean write(RandomAccessFile file, String text) {
		try {
			file.write((text + "\n").getBytes(StandardCharsets.UTF_8));
			return true;
		} catch(IOException e) {
			return false;
		}
	}

	public static void closeFile(RandomAccessFile file) {
		try {
			file.close();
		} catch(IOException e) {
		}
	}

	/**
	 * Creates an empty file; a file that can't be created is left to the following openFile.
	 */
	public static void createFile(String name) {
		try {
			new File(name).createNewFile();
		} catch(IOException e) {
		}
	}

	/**
	 * The next statement of an init script: up to the next ";" (not included), trimmed. Gives
	 * "" at the end of the file.
	 */
	public static String readSQL(RandomAccessFile file) throws IOException {
		StringBuffer sql = new StringBuffer();
		int c = file.read();
		while(c != -1 && c != ';') {
			sql.append((char) c);
			c = file.read();
		}
		return sql.toString().trim();
	}
}
