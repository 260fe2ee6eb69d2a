/*
 * Declares an empty command class with no fields or methods.
 */
package pelvobex.com.lumyseditor.ffmpegcmds;

public class CompletePhotoLumyCommand {
}
