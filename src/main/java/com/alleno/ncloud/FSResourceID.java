/*
 * Parses and validates a storage address of the form container/path. It splits the address at the
 * first slash into a container name and a path that may be empty. Both public constructors run the
 * container and path checks, so parsed instances hold checked values. copy duplicates an instance
 * without checking it again.
 */
package com.alleno.ncloud;

public class FSResourceID {
	private static final int CONTAINER_NAME_MAX_LENGTH = 255;
	private static final int CONTAINER_NAME_MIN_LENGTH = 3;
	
	private static final int FOLDER_FILE_NAME_MAX_LENGTH = 255;
	
	private String containerName;
	private String path;
	
	public static FSResourceID copy(FSResourceID rid) {
		FSResourceID retId = new FSResourceID();
		retId.containerName = rid.containerName;
		retId.path = rid.path;
		return retId;
	}
	
	private FSResourceID() {}
	
	public FSResourceID(String idString) throws FSClientException {
		if(idString == null) {
			throw new IllegalArgumentException("Resource ID string must be specified");
		}
		
		String trimmed = idString.trim();
		
		
		
		// Only one trailing slash is dropped; for example, "photos/a/" becomes "photos/a". An
		// empty or blank string throws StringIndexOutOfBoundsException here.
		if(trimmed.charAt(trimmed.length() - 1) == '/') {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		
		int index = trimmed.indexOf('/');
		
		// A leading slash at index 0 is not treated as a separator. For example, "/photos" becomes
		// the container name and then fails the leading-letter check, while "photos" alone gives
		// an empty path.
		if(index > 0) {	
			containerName = trimmed.substring(0, index);
			path = trimmed.substring(index + 1);
		}
		else {
			containerName = trimmed;
			path = "";
		}
		
		checkContainerName(containerName);
		checkPath(path);
	}
	
	public FSResourceID(FSResourceID parent, String name) throws FSClientException {
		// The name is checked on its own after parsing because a slash inside it would otherwise
		// parse as extra path levels. For example, parent photos with name a/b is rejected here.
		this(parent.toString() + "/" + name);
		checkFileFolderName(name);
	}

	private boolean isAlpha(char ch) {
		return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
	}
	
	private boolean isDigit(char ch) {
		return (ch >= '0' && ch <= '9');
	}
	
	private boolean isContainerSpecialChar(char ch) {
		return ch == '.' || ch == '_' || ch == '-';
	}
	
	
	private boolean isFileFolderBanChar(char ch) {
		return (ch == '<' || ch == '>' || ch == '/' || ch == '\\' || ch == '?' || ch == '*' || ch == '"');
		
	}
	
	private void checkContainerName(String name) throws FSClientException {
		// check length
		int nameLen = name.length();
		// The accepted length is 3 to 255 characters inclusive, and the first character must be an
		// ASCII letter.
		if(nameLen < CONTAINER_NAME_MIN_LENGTH) {
			throw new FSClientException("container name length must be greater than "+(CONTAINER_NAME_MIN_LENGTH-1));
		}
		if(nameLen > CONTAINER_NAME_MAX_LENGTH) {
			throw new FSClientException("container name length must be less than "+(CONTAINER_NAME_MAX_LENGTH+1));
		}
		
		char leadingChar = name.charAt(0);
		if(!isAlpha(leadingChar)) {
			throw new FSClientException("container name must start with alphabet");
		}
		
		for(int i = 1; i < name.length(); ++i) {
			char ch = name.charAt(i);
			if(!isAlpha(ch) && !isDigit(ch) && !isContainerSpecialChar(ch)) {
				throw new FSClientException("container name must be composed with (alphabet, number, and special char '.'  '-'  '_'");
			}
		}
	}
	
	private void checkPath(String path) throws FSClientException {
		// An empty path, or a double slash as in a//b, produces empty segments, and empty segments
		// pass the name check.
		String[] names = path.split("/");
		for(String name : names) {
			checkFileFolderName(name);
		}
	}
	
	private void checkFileFolderName(String name) throws FSClientException {
		if(name.length() > FOLDER_FILE_NAME_MAX_LENGTH) {
			throw new FSClientException("File or folder name length too long");
		}
		
		for(int i = 0; i < name.length(); ++i) {
			char ch = name.charAt(i);
			if(isFileFolderBanChar(ch)) {
				throw new FSClientException("File or folder name "+name+" contains forbidden character");
			}
		}
	}
	
	public String getPath() {
		return path;
	}
	
	public String getContainerName() {
		return containerName;
	}
	
	@Override
	public String toString() {
		// Reverses the parse, so the output of toString parses back to the same container and
		// path.
		return containerName + (path.length() <= 0 ? "" : ("/" + path));
	}
}
