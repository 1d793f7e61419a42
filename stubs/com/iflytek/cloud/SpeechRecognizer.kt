// Stand-in for the iFlytek cloud speech SDK's recogniser, which no registry serves. MainActivity
// only names the type; voice commands run through Android's own SpeechRecognizer (ListenerUtil).
package com.iflytek.cloud

class SpeechRecognizer
