/*
 * Sends requests to an HTTP JSON backend: each public frab_ method packs its arguments into
 * name/value pairs and posts them to the API base URL or to one of its sub-paths. Most calls go to
 * the same base URL, so the _r value is what distinguishes them. Text calls go through url(),
 * which posts a UTF-8 form body, parses the reply into jObj and returns 0 or a negative status.
 * Photo calls go through url_photo(), which recompresses the image into a temporary JPEG, sends it
 * as a multipart part with the params in the query string, and throws on failure. Either way the
 * caller reads the reply with getjObj() after the call returns, so overlapping calls on one
 * instance overwrite each other's result.
 */
package com.eltalio.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FrabAPI {
    /**
     * Replaced with the client's cookie list on every url() call that gets a response stream; it
     * is only assigned here and never attached to later requests.
     */
    private List<Cookie> cookies;
    /**
     * Read from the frab.host system property when it is set, otherwise the built-in default;
     * every URL field below is built from it once per instance.
     */
    private final String APP_HOST = System.getProperty("frab.host", "203.0.113.10");
    /**
     * Base endpoint for most calls; the three paths below are appended to it, while ACTIVATE_USER
     * is a separate full URL.
     */
    private final String APP_SERVER = "http://" + APP_HOST + "/app_dev.php/api";
    private final String ACTIVATE_USER = "http://" + APP_HOST + "/app_dev.php/api/useractivate";

    private final String APP_LOGIN = "/login";
    private final String APP_REGISTER = "/register";
    private final String APP_PASSWORD_RECOVERY = "/user/recovery";

    /**
     * Per-request state that url() resets first: is holds the response stream, json its text
     * without the final newline, and jObj the parsed reply read through getjObj(); url_photo()
     * sets only jObj.
     */
    private JSONObject jObj = null;
    private String json = null;
    private InputStream is = null;


    /**
     * Nothing is prepared here; each request creates and discards its own HTTP client.
     */
    public FrabAPI() {
    }

    /**
     *
     * Get all data of user.
     *
     * @param _token
     * @param _r
     * @return int.
     */

    public int frab_get_all_data_of_user(String _token, String _r) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("_token", _token));
        params.add(new BasicNameValuePair("_r", _r));
        // Returns url()'s status: 0 means getjObj() now holds the parsed reply, any negative value
        // means it is null.
        return url(APP_SERVER, params);
    }

    /**
     *
     * Upload photo into filepath
     *
     *
     *
     * @param enlace
     *            link
     * @param filepath
     *            filepath of image to upload
     * @param params
     *            link of params
     * @param quality
     *            0 to 100: 0 -> low quality, 100 -> high quality
     * @throws Throwable
     */
    private void url_photo(String enlace, String filepath,
                           List<NameValuePair> params, int quality) throws Throwable {

        // /////////////////////////// Trabajando con la imagen
        // //////////////////
        // 1º - Cargamos el archivo de imagen
        final Bitmap bitmap = BitmapFactory.decodeFile(filepath);

        // 2º - Obtenemos la imagen escalada con esas dimensiones
        Bitmap bmpcomprimido = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
                bitmap.getHeight(), true);

        /* 3º - Creamos el flujo de salida */
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

            /* 4º - La imagen comprimida se recoge en el ByteArrayOutputStream mediante la */
        /* clase CompressFormat que establece el formato de compresión la imagen. */
        /*
         * La imagen se comprime en formato JPG con la calidad obtenida en el
         * String
         */
        /*
         * que representa un valor de 0 a 100.
         */
        bmpcomprimido.compress(Bitmap.CompressFormat.JPEG,
                quality,
                bos);

        // 5º - Obtenemos la imagen comprimida en un array de bytes
        final byte[] data = bos.toByteArray();


        // 6º - Creamos el output stream con el que vamos a escribir los datos, en un archivo
        // temporal: el original del usuario no se toca.
        final File compressed = File.createTempFile("frab", ".jpg");
        // The steps above decode the file, rescale it to its own width and height, and recompress
        // it as JPEG at the given quality (0 to 100) into memory; a path BitmapFactory cannot
        // decode gives a null bitmap, so getWidth throws before any request is made. The bytes are
        // then written to a new temporary file, so the user's image is left untouched.
        final FileOutputStream fileOuputStream = new FileOutputStream(compressed);
        try {
            // .. .escribimos el array de bytes r los datos...
            fileOuputStream.write(data);
        } finally {
            // ...cerramos el archivo.
            fileOuputStream.close();
        }
        // //////////////////////////// Fin de la imagen //////////////////
        // ////////////

        // Obtenemos el enlace final, con cada valor codificado en UTF-8
        String linkfinal = enlace + "?" + URLEncodedUtils.format(params, "UTF-8");

        // Creamos cliente
        HttpClient httpclient = new DefaultHttpClient();
        // Each upload has its own client, forced to HTTP/1.1, whose connection manager is shut
        // down once the reply has been read.
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                HttpVersion.HTTP_1_1);
        // Creamos httppost
        HttpPost httppost = new HttpPost(linkfinal);

        /* example for adding an image part */
        FileBody fileBody = new FileBody(compressed);
        // Only the image travels in the multipart body, under the part name "file"; the text
        // params are already in the query string, UTF-8 encoded, e.g. gname "My group" becomes
        // gname=My+group.
        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart("file", fileBody);
        httppost.setEntity(reqEntity);

        // Ejecutamos la llamada
        HttpResponse response = httpclient.execute(httppost);
        // Deleted only after execute() returns, because FileBody reads the file while the request
        // is being sent.
        compressed.delete();

        // Obtenemos la respuesta: se guarda en jObj como en url(); un estado de error o una
        // respuesta que no es JSON lanzan una excepcion, para que quien sube sepa que fallo.
        HttpEntity resEntity = response.getEntity();
        // The body must be read before shutdown(), which closes the connection the entity is
        // streamed from.
        String reply = EntityUtils.toString(resEntity, "UTF-8");
        httpclient.getConnectionManager().shutdown();
        // A status of 400 or more throws IOException with the status line even when the body is
        // JSON; below 400, a body that is not JSON makes the JSONObject constructor throw; both
        // reach the caller through the public photo methods.
        if (response.getStatusLine().getStatusCode() >= 400) {
            throw new IOException(response.getStatusLine().toString());
        }
        jObj = new JSONObject(reply);
    }


    /**
     * Sends the same fields as frab_create_group_by_user, but as query parameters of a multipart
     * photo upload; failure arrives as an exception instead of a status code.
     */
    public void frab_create_group_with_photo_by_user(String _token,
                                                     String _r, String nameOfGroup, String description,
                                                     String friends, String photoPath, int quality) throws Throwable {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("_token", _token));
        params.add(new BasicNameValuePair("_r", _r));
        params.add(new BasicNameValuePair("gname", nameOfGroup));
        params.add(new BasicNameValuePair("gdescription", description));
        params.add(new BasicNameValuePair("gfriends", friends));

        url_photo(APP_SERVER, photoPath, params, quality);
    }


    /**
     * Multipart counterpart of frab_modify_user_profile with the same keys; on success the reply
     * is available from getjObj().
     */
    public void frab_modify_user_profile_with_photo(String _token, String _r, String userName, String description, String genre,
                                                    String photoPath, int quality) throws Throwable {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("_token", _token));
        params.add(new BasicNameValuePair("_r", _r));
        params.add(new BasicNameValuePair("name", userName));
        params.add(new BasicNameValuePair("description", description));
        params.add(new BasicNameValuePair("genre", genre));

        url_photo(APP_SERVER, photoPath, params, quality);
    }

    /**
     * The user id is sent under "id", the key several group calls also use for group ids.
     */
    public int frab_get_user_friend(String _token, String _r, String idUser) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("_token", _token));
        params.add(new BasicNameValuePair("_r", _r));
        params.add(new BasicNameValuePair("id", idUser));

        return url(APP_SERVER, params);
    }

    /**
     * Has the same request shape as the two group-member calls below; only _r tells the server
     * which list to return.
     */
    public int frab_get_friends_not_in_group(String _token, String _r, String gid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("_token", _token));
        params.add(new BasicNameValuePair("_r", _r));
        params.add(new BasicNameValuePair("id", gid));

        return url(APP_SERVER, params);
    }

    public int frab_get_users_of_group(String _token, String _r, String gid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("_token", _token));
        params.add(new BasicNameValuePair("_r", _r));
        params.add(new BasicNameValuePair("id", gid));

        return url(APP_SERVER, params);
    }

    /**
     * Sends the group under "id"; the photo listings below send it under "g", and the modify calls
     * under "gid".
     */
    public int frab_get_all_users_of_group(String _token, String _r, String id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("_token", _token));
        params.add(new BasicNameValuePair("_r", _r));
        params.add(new BasicNameValuePair("id", id));

        return url(APP_SERVER, params);
    }


    /**
     * Sends the group as "gid", as frab_modify_group does, while the photo listings use "g" and
     * frab_upload_photo uses "id".
     */
    public void frab_modify_group_with_photo(String _token, String _r, String gid, String name, String description,
                                             String photoPath, int quality) throws Throwable {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("_token", _token));
        params.add(new BasicNameValuePair("_r", _r));
        params.add(new BasicNameValuePair("gid", gid));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("description", description));

        url_photo(APP_SERVER, photoPath, params, quality);
    }

    /**
     * Non-photo version of frab_modify_user_profile_with_photo; it returns url()'s status instead
     * of throwing.
     */
    public int frab_modify_user_profile(String _token, String _r, String userName, String description, String genre) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("_token", _token));
        params.add(new BasicNameValuePair("_r", _r));
        params.add(new BasicNameValuePair("name", userName));
        params.add(new BasicNameValuePair("description", description));
        params.add(new BasicNameValuePair("genre", genre));

        return url(APP_SERVER, params);
    }


    /*
         * frab_upload_photo()
         *
         * ACCIÓN: Funcion que sube una foto al frab y al grupo seleccionado.
         *
         * PARAMETROS: filepath, group_id, title, quality
         */

    public void frab_upload_photo(String _token, String _r, String filepath, String group_id, String title,
                                  int quality) throws Throwable {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // The target group goes under "id" and the photo title under "name"; the image itself is
        // the multipart "file" part.
        params.add(new BasicNameValuePair("_r", _r));
        params.add(new BasicNameValuePair("_token", _token));
        params.add(new BasicNameValuePair("id", group_id));
        params.add(new BasicNameValuePair("name", title));

        url_photo(APP_SERVER, filepath, params, quality);
    }

    /**
     *
     * Function to send data to backend, get token and activate push in phone.
     *
     * @param _token
     * @param _gcm_id
     * @return int to check errors on Login.
     */
    public int frab_GetToken(String _token, String _gcm_id) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("token", _token));
        nameValuePair.add(new BasicNameValuePair("gcm", _gcm_id));

        // One of three calls that post to a sub-path instead of sending _r; the token key here is
        // "token", not "_token".
        return url(APP_SERVER + APP_LOGIN, nameValuePair);
    }

    /**
     *
     * Function to send the user's Facebook friends to backend.
     *
     * @param _token
     * @param friends
     * @return int status.
     */
    public int frab_sent_facebook_friends_after_login(String _token, String friends) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("fbids", friends));
        // Fixes _r to "findFriends" instead of taking it from the caller; fbids carries the whole
        // friend list as one string.
        nameValuePair.add(new BasicNameValuePair("_r", "findFriends"));

        return this.url(APP_SERVER, nameValuePair);
    }

    /**
     *
     * Function to send mail or phone to user for recover password.
     *
     * @param phoneOrMail
     * @return
     */
    public int frab_forgot_password(String phoneOrMail) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("email", phoneOrMail));

        // Sends the input under the key "email" whether it is a mail address or a phone number; no
        // token is needed.
        return this.url(APP_SERVER + APP_PASSWORD_RECOVERY, nameValuePair);
    }

    /**
     * Posts to the register path without a token; tr carries the registration type exactly as
     * given.
     */
    public int frab_Create_Account(String email, String password,
                                   String username, String telefono, String sexo, String type_register) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("user", username));
        nameValuePair.add(new BasicNameValuePair("password", password));
        nameValuePair.add(new BasicNameValuePair("email", email));
        nameValuePair.add(new BasicNameValuePair("phone", telefono));
        nameValuePair.add(new BasicNameValuePair("genre", sexo));
        nameValuePair.add(new BasicNameValuePair("tr", type_register));

        return this.url(APP_SERVER+APP_REGISTER, nameValuePair);
    }


    /**
     *
     * Function that Get Groups
     *
     * @param _token
     * @param _r
     *
     * @return
     */
    public int frab_get_groups_by_user(String _token, String _r) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        nameValuePair.add(new BasicNameValuePair("_token", _token));

        return this.url(APP_SERVER, nameValuePair);
    }

    /**
     *
     * Function that Get a Group by id
     *
     * @return
     */
    public int frab_get_group_by_id(String _token, String _r, String idGroup) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("id", idGroup));

        return this.url(APP_SERVER, nameValuePair);
    }



    /**
     * users carries every user to remove as one string value, so its list format is set by the
     * caller.
     */
    public int frab_delete_users_from_group(String _token, String _r, String id, String users) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("id", id));
        nameValuePair.add(new BasicNameValuePair("users", users));

        return this.url(APP_SERVER, nameValuePair);
    }

    public int frab_leave_group(String _token, String _r, String id) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("id", id));

        return this.url(APP_SERVER, nameValuePair);
    }

    public int frab_get_list_of_friends_with_app_installed(String _token, String _r, String phones) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("phones", phones));

        return this.url(APP_SERVER, nameValuePair);
    }

    /**
     * The group-photo listings send the group id under "g" rather than "id".
     */
    public int frab_get_new_photos_by_group(String _token, String _r, String gid) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("g", gid));

        return this.url(APP_SERVER, nameValuePair);
    }

    public int frab_get_ranking_photos_by_group(String _token, String _r, String gid) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("g", gid));

        return this.url(APP_SERVER, nameValuePair);
    }

    /**
     * Carries only token and _r; unlike frab_get_user_friend it names no user.
     */
    public int frab_get_user_friends(String _token, String _r) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("_r", _r));

        return this.url(APP_SERVER, nameValuePair);
    }

    /**
     *
     * Function that Creates a Group
     *
     * @param _token
     *
     * @return
     */
    public int frab_create_group_by_user(String _token, String _r, String name, String description, String gfriends) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        nameValuePair.add(new BasicNameValuePair("gname", name));
        nameValuePair.add(new BasicNameValuePair("gdescription", description));
        nameValuePair.add(new BasicNameValuePair("gfriends", gfriends));

        return this.url(APP_SERVER, nameValuePair);
    }

    public int frab_modify_group(String _token, String _r, String id, String name, String description) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        nameValuePair.add(new BasicNameValuePair("gid", id));
        nameValuePair.add(new BasicNameValuePair("name", name));
        nameValuePair.add(new BasicNameValuePair("description", description));

        return this.url(APP_SERVER, nameValuePair);
    }

    /**
     * Sends the group under "g" and the friends under "gfriends", the same key that group creation
     * uses.
     */
    public int frab_invite_friends_to_group(String _token, String _r, String gid, String friends) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        nameValuePair.add(new BasicNameValuePair("g", gid));
        nameValuePair.add(new BasicNameValuePair("gfriends", friends));

        return this.url(APP_SERVER, nameValuePair);
    }

    /**
     *
     * Function that Get the user profile
     *
     * @param _token
     *
     * @return
     */
    public int frab_get_user_profile(String _token, String _r) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("_r", _r));

        return this.url(APP_SERVER, nameValuePair);

    }

    /**
     *
     * Function to list all user who has voted for a photo
     *
     * @param _token
     *
     * @return
     */
    public int frab_get_list_of_user_has_voted_photo(String _token, String _r, String id_photo) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        nameValuePair.add(new BasicNameValuePair("id", id_photo));

        return this.url(APP_SERVER, nameValuePair);

    }

    /**
     * Function to vote a photo
     *
     * @param _token
     *            , _r, id_photo, score
     *
     * @return int status.
     */
    public int frab_user_rate_photo(String _token, String _r, String id_photo, String score) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        // Sends the photo id under "ip" and the score under "s", both as plain strings.
        nameValuePair.add(new BasicNameValuePair("ip", id_photo));
        nameValuePair.add(new BasicNameValuePair("s", score));

        return this.url(APP_SERVER, nameValuePair);

    }

    /**
     * Get all user's invitations
     *
     * @param _token
     *            , _r
     *
     * @return int status.
     */
    public int frab_get_invitations(String _token, String _r) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("_r", _r));

        return this.url(APP_SERVER, nameValuePair);

    }

    /**
     * Function to refuse an invitation
     *
     * @param _token
     *            , _r, id_invitation
     *
     * @return int status.
     */
    public int frab_cancel_invitation(String _token, String _r, String id_invitation) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        // The invitation id goes under "invitation", the same key that frab_accept_invitations
        // uses.
        nameValuePair.add(new BasicNameValuePair("invitation", id_invitation));

        return this.url(APP_SERVER, nameValuePair);

    }

    /**
     *
     * Function to send a comment text to backend.
     *
     * @param text
     *            text of the comment
     * @return int status.
     */
    public int frab_send_coment(String _token, String _r, String text) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        nameValuePair.add(new BasicNameValuePair("text", text));

        return this.url(APP_SERVER, nameValuePair);
    }

    /**
     *
     * Function to send modified user data to backend.
     *
     * @param nameUser
     * @return int status.
     */
    public int frab_modify_user(String _token, String _r, String nameUser, String email, String phone, String password) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        nameValuePair.add(new BasicNameValuePair("username", nameUser));
        nameValuePair.add(new BasicNameValuePair("email", email));
        nameValuePair.add(new BasicNameValuePair("password", password));
        // All four account fields go in one form body; the order of the pairs only changes their
        // order in that body.
        nameValuePair.add(new BasicNameValuePair("phone", phone));

        return this.url(APP_SERVER, nameValuePair);
    }

    /**
     *
     * Function to accept an invitation.
     *
     * @param invitation
     * @return int status.
     */
    public int frab_accept_invitations(String _token, String _r, String invitation) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        nameValuePair.add(new BasicNameValuePair("invitation", invitation));

        return this.url(APP_SERVER, nameValuePair);
    }

    /**
     * Sends only token and _r, so the operation depends entirely on the _r value the caller
     * passes.
     */
    public int frab_delete_user(String _token, String _r) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("_r", _r));

        return this.url(APP_SERVER, nameValuePair);
    }

    /**
     *
     * Get top photos by user.
     *
     * @param _token
     *            , _r, idUser
     * @return int.
     */
    public int frab_get_top_photos_by_user(String _token, String _r, String idUser) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("_token", _token));
        nameValuePair.add(new BasicNameValuePair("_r", _r));
        nameValuePair.add(new BasicNameValuePair("id", idUser));

        return this.url(APP_SERVER, nameValuePair);
    }

    /**
     * Activate account, send email and password
     *
     *
     * @param mail, password
     * @return int status.
     */
    public int frab_activate_account(String mail, String password) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("email", mail));
        nameValuePair.add(new BasicNameValuePair("password", password));

        // The only request to ACTIVATE_USER, a full URL rather than a path under the base.
        return this.url(ACTIVATE_USER, nameValuePair);
    }

    /**
     *
     * Get JsonObject from link.
     *
     * @param link
     * @param params
     * @return 0 on success, negative value on error
     */
    protected int url(String link, List<NameValuePair> params) {
        // Stays 0 unless JSON parsing fails at the end; every earlier failure returns its own
        // negative code directly.
        int status = 0;
        // Nothing of an earlier call on this instance is read again.
        is = null;
        json = null;
        // Clearing all three first means a failed call leaves jObj null instead of keeping the
        // previous reply.
        jObj = null;

        // Obtener json de salida
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // URI.create throws on a malformed link; like every exception in this block it is
            // caught below, which leaves is null and makes the method return -5.
            HttpPost httpPost = new HttpPost(URI.create(link));

            // Creamos un objeto para la petición
            // Los parametros van solo en el cuerpo del formulario (UTF-8), nunca en la URL
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            // Si la conexión es correcta
            if (httpPost != null) {

                // Obtenemos la conexión
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Se obtiene la respuesta
                if (httpResponse != null) {
                    // Obtenemos el contenido de la página devuelta
                    // Si la peticion tuvo retorno
                    HttpEntity httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();
                    // Codes from this block: -3 when the entity has no content stream and -4 when
                    // the cookie store returns a null list; a null entity throws here instead and
                    // ends as -5.
                    if (is != null) {
                        // Obtenemos las cookies si las hubiere
                        this.cookies = httpClient.getCookieStore().getCookies();

                        if(this.cookies == null) {
                            return -4;
                        }

                    } else {
                        return -3;
                    }
                } else {
                    return -2;
                }
            } else {
                return -1;
            }

        } catch (Exception e) {
            // Network failures end here and are only printed; is is still null, so the next block
            // returns -5.
            e.printStackTrace();
        }

        // el retorno se deja en un json en un string
        try {
            if (is != null) {
                // Reads with an 8-character buffer and appends "\n" to each line; the substring
                // then drops the last one, so a body of {"a":1} comes back unchanged. An empty
                // body leaves the builder empty, so substring(0, -1) throws; the catch only logs
                // that, json stays null, and parsing below gives -6.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                json = sb.toString().substring(0,sb.toString().length()-1);
            }else {
                // No hay respuesta que leer
                return -5;
            }
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }
        // Se convierte el string a json; una respuesta vacia o que no es JSON es un error
        try {
            // Any parse failure, including a null json, sets -6 and leaves jObj null.
            jObj = new JSONObject(json);
        } catch (Exception e) {
            System.err.println("ERROR GETTING JSON");
            status = -6;
        }

        // devolvemos el estado
        return status;
    }

    /**
     *
     * Get link with params GET, replacing all blank spaces and modifying to
     * supported format.
     *
     * @param params
     * @return String link with parameters
     */


    protected String getLinkQuery(List<NameValuePair> params) {
        // Builds "?" followed by the pairs joined with "&", using each pair's toString
        // ("name=value" as given, not encoded); e.g. [a=1, b=x y] gives "?a=1&b=x y", and an empty
        // list gives "?".
        String tmpParams = "?";
        for (int i = 0; i < params.size(); i++) {
            if (i == 0) {
                tmpParams += params.get(i);
            } else {
                tmpParams += "&" + params.get(i);
            }
        }
        return tmpParams;
    }

    /**
     * @return the jObj
     */
    public JSONObject getjObj() {
        // Holds the object parsed from the latest successful reply; it is null after any url()
        // call that returns non-zero.
        return jObj;
    }

    /**
     * @param jObj
     *            the jObj to set
     */
    public void setjObj(JSONObject jObj) {
        // Replaces the stored reply; the next url() call clears it again.
        this.jObj = jObj;
    }

    /**
     * @return the app_host
     */
    public String getAPP_HOST() {
        // The host every URL of this instance was built from, as resolved when the instance was
        // created.
        return APP_HOST;
    }


}
