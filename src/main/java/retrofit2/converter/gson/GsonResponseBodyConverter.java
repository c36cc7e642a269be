package retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSource;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;

import retrofit2.Converter;

public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override public T convert(ResponseBody value) throws IOException {
        Gson gson = this.gson;
        // A reader already stored on the body is reused; otherwise one is built and stored back
        // for later calls.
        Reader reader = value.b;
        if (reader == null) {
            BufferedSource source = value.l();
            MediaType mediaType = value.i();
            Charset charset = Util.i_3;
            if (mediaType != null) {
                // An unknown or malformed charset name throws IllegalArgumentException, and the
                // default charset is kept instead.
                try {
                    if (mediaType.c != null) {
                        charset = Charset.forName(mediaType.c);
                    }
                } catch (IllegalArgumentException ex) {
                    // Do nothing.
                }
            }
            reader = new ResponseBody.BomAwareReader(source, charset);
            value.b = reader;
        }

        JsonReader jsonReader = new JsonReader(reader);
        jsonReader.c = gson.i;

        try {
            return adapter.read(jsonReader);
        } finally {
            value.close();
        }
    }
}
