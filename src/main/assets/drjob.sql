-- Schéma et contenu de la base, exécutés à sa création.
CREATE TABLE ZBNPPC_CHEAT (Id INTEGER PRIMARY KEY AUTOINCREMENT, ZIDX INTEGER, ZDATE_CONTENT INTEGER, ZPICTO_ON TEXT, ZPICTO_OFF TEXT, ZTITLE TEXT, ZURL_ARCHIVE TEXT);
CREATE TABLE ZBNPPC_CHECK (Id INTEGER PRIMARY KEY AUTOINCREMENT, ZIDX INTEGER, ZDATE_CONTENT INTEGER, ZPICTO TEXT, ZCOMMENT TEXT, ZTITLE TEXT);
CREATE TABLE ZBNPPC_GUIDANCE (Id INTEGER PRIMARY KEY AUTOINCREMENT, ZIDX INTEGER, ZDATE_CONTENT INTEGER, ZTEXT TEXT, ZPARENT INTEGER);
CREATE TABLE ZBNPPC_GUIDANCES (Id INTEGER PRIMARY KEY AUTOINCREMENT, Z_PK INTEGER, ZIDX INTEGER, ZDATE_CONTENT INTEGER, ZPICTO_ON TEXT, ZPICTO_OFF TEXT, ZTEXT TEXT, ZTITLE TEXT);
CREATE TABLE ZBNPPC_QUIZZ (Id INTEGER PRIMARY KEY AUTOINCREMENT, ZIDX INTEGER, ZNB_VIEW INTEGER, ZDATE_CONTENT INTEGER, ZANSWER_FALSE TEXT, ZANSWER_TRUE TEXT, ZCOMMENT TEXT, ZQUESTION TEXT);
CREATE TABLE ZBNPPC_QUIZZ_SCORE (Id INTEGER PRIMARY KEY AUTOINCREMENT, ZSCORE INTEGER, ZDATE_REALIZE INTEGER);
CREATE TABLE ZBNPPC_RDV (Id INTEGER PRIMARY KEY AUTOINCREMENT, ZDATE INTEGER, ZPLACE_LON REAL, ZPLACE_LAT REAL, ZCOMPANY TEXT, ZEVENTID TEXT, ZJOB TEXT, ZNOTES TEXT, ZPLACE TEXT);
CREATE TABLE ZBNPPC_RDV_RSS_ITEM (Id INTEGER PRIMARY KEY AUTOINCREMENT, ZIDX INTEGER, ZDATE_CONTENT INTEGER, ZDATE_PUB INTEGER, ZRDV INTEGER, ZDESC TEXT, ZLINK TEXT, ZTITLE TEXT);
CREATE TABLE ZBNPPC_TRAINNING (Id INTEGER PRIMARY KEY AUTOINCREMENT, ZIDX INTEGER, ZNB_VIEW INTEGER, ZDATE_CONTENT INTEGER, ZCOMMENT TEXT, ZQUESTION TEXT);

-- Thèmes de la roue du coach (Z_PK = ZIDX) et leurs fiches (ZPARENT = Z_PK du thème).
INSERT INTO ZBNPPC_GUIDANCES (Z_PK, ZIDX, ZDATE_CONTENT, ZTITLE, ZTEXT) VALUES (1, 1, 0, 'Se préparer', 'Connaître l''entreprise et le poste avant le jour J.');
INSERT INTO ZBNPPC_GUIDANCES (Z_PK, ZIDX, ZDATE_CONTENT, ZTITLE, ZTEXT) VALUES (2, 2, 0, 'Se présenter', 'Réussir les premières minutes de l''entretien.');
INSERT INTO ZBNPPC_GUIDANCES (Z_PK, ZIDX, ZDATE_CONTENT, ZTITLE, ZTEXT) VALUES (3, 3, 0, 'La tenue', 'Une tenue soignée et adaptée à l''entreprise.');
INSERT INTO ZBNPPC_GUIDANCES (Z_PK, ZIDX, ZDATE_CONTENT, ZTITLE, ZTEXT) VALUES (4, 4, 0, 'Le langage du corps', 'Ce que votre attitude dit de vous.');
INSERT INTO ZBNPPC_GUIDANCES (Z_PK, ZIDX, ZDATE_CONTENT, ZTITLE, ZTEXT) VALUES (5, 5, 0, 'Les questions du recruteur', 'Préparer ses réponses aux questions classiques.');
INSERT INTO ZBNPPC_GUIDANCES (Z_PK, ZIDX, ZDATE_CONTENT, ZTITLE, ZTEXT) VALUES (6, 6, 0, 'Vos questions', 'Poser des questions montre votre intérêt.');
INSERT INTO ZBNPPC_GUIDANCES (Z_PK, ZIDX, ZDATE_CONTENT, ZTITLE, ZTEXT) VALUES (7, 7, 0, 'Après l''entretien', 'Conclure et relancer.');
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (1, 0, 'Lisez le site de l''entreprise : ses métiers, ses chiffres clés, ses dernières actualités.', 1);
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (2, 0, 'Relisez l''offre d''emploi et notez, pour chaque compétence demandée, un exemple tiré de votre parcours.', 1);
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (3, 0, 'Relisez votre CV : le recruteur peut vous interroger sur chaque ligne.', 1);
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (1, 0, 'Préparez une présentation de deux minutes : qui vous êtes, ce que vous avez fait, ce que vous cherchez.', 2);
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (2, 0, 'Faites le lien entre votre parcours et le poste proposé.<br />Terminez par ce qui vous motive dans cette offre.', 2);
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (1, 0, 'Choisissez une tenue propre, repassée et adaptée aux habitudes de l''entreprise.', 3);
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (2, 0, 'En cas de doute, restez sobre : couleurs neutres, peu d''accessoires.', 3);
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (1, 0, 'Serrez la main franchement et regardez votre interlocuteur dans les yeux.', 4);
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (2, 0, 'Tenez-vous droit, gardez les mains visibles et évitez de croiser les bras.', 4);
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (1, 0, '« Parlez-moi de vous » : reprenez votre présentation de deux minutes.', 5);
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (2, 0, '« Quels sont vos défauts ? » : citez un vrai défaut et ce que vous faites pour le corriger.', 5);
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (3, 0, '« Pourquoi vous ? » : montrez ce que vous apportez au poste, exemples à l''appui.', 5);
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (1, 0, 'Préparez deux ou trois questions sur le poste, l''équipe ou les projets.', 6);
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (2, 0, 'Ne parlez pas d''abord de salaire ou de congés : attendez que le recruteur aborde le sujet.', 6);
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (1, 0, 'Remerciez le recruteur et demandez quelles sont les prochaines étapes.', 7);
INSERT INTO ZBNPPC_GUIDANCE (ZIDX, ZDATE_CONTENT, ZTEXT, ZPARENT) VALUES (2, 0, 'Envoyez un court message de remerciement dans les 48 heures.<br />Sans nouvelles après le délai annoncé, relancez poliment.', 7);

-- Astuces : ZURL_ARCHIVE nomme une archive des assets qui contient index.html.
INSERT INTO ZBNPPC_CHEAT (ZIDX, ZDATE_CONTENT, ZPICTO_ON, ZPICTO_OFF, ZTITLE, ZURL_ARCHIVE) VALUES (1, 0, 'cheat_avant_on.png', 'cheat_avant_off.png', 'Avant l''entretien', 'avant.zip');
INSERT INTO ZBNPPC_CHEAT (ZIDX, ZDATE_CONTENT, ZPICTO_ON, ZPICTO_OFF, ZTITLE, ZURL_ARCHIVE) VALUES (2, 0, 'cheat_jour_on.png', 'cheat_jour_off.png', 'Le jour J', 'jour.zip');
INSERT INTO ZBNPPC_CHEAT (ZIDX, ZDATE_CONTENT, ZPICTO_ON, ZPICTO_OFF, ZTITLE, ZURL_ARCHIVE) VALUES (3, 0, 'cheat_apres_on.png', 'cheat_apres_off.png', 'Après l''entretien', 'apres.zip');

-- Check-list.
INSERT INTO ZBNPPC_CHECK (ZIDX, ZDATE_CONTENT, ZPICTO, ZTITLE, ZCOMMENT) VALUES (1, 0, 'check_cv.png', 'CV imprimé', 'Emportez deux exemplaires de votre CV.');
INSERT INTO ZBNPPC_CHECK (ZIDX, ZDATE_CONTENT, ZPICTO, ZTITLE, ZCOMMENT) VALUES (2, 0, 'check_convocation.png', 'Convocation', 'Notez l''adresse exacte et le nom du recruteur.');
INSERT INTO ZBNPPC_CHECK (ZIDX, ZDATE_CONTENT, ZPICTO, ZTITLE, ZCOMMENT) VALUES (3, 0, 'check_tenue.png', 'Tenue', 'Préparez la veille une tenue propre et adaptée.');
INSERT INTO ZBNPPC_CHECK (ZIDX, ZDATE_CONTENT, ZPICTO, ZTITLE, ZCOMMENT) VALUES (4, 0, 'check_trajet.png', 'Trajet', 'Vérifiez le trajet et prévoyez d''arriver dix minutes en avance.');
INSERT INTO ZBNPPC_CHECK (ZIDX, ZDATE_CONTENT, ZPICTO, ZTITLE, ZCOMMENT) VALUES (5, 0, 'check_questions.png', 'Questions', 'Notez deux ou trois questions à poser au recruteur.');

-- Quiz.
INSERT INTO ZBNPPC_QUIZZ (ZIDX, ZNB_VIEW, ZDATE_CONTENT, ZQUESTION, ZANSWER_TRUE, ZANSWER_FALSE, ZCOMMENT) VALUES (1, 0, 0, 'Combien de temps avant le rendez-vous faut-il arriver ?', 'Environ dix minutes avant', 'Une heure avant', 'Dix minutes laissent le temps de se poser sans faire attendre le recruteur.');
INSERT INTO ZBNPPC_QUIZZ (ZIDX, ZNB_VIEW, ZDATE_CONTENT, ZQUESTION, ZANSWER_TRUE, ZANSWER_FALSE, ZCOMMENT) VALUES (2, 0, 0, 'Faut-il se renseigner sur l''entreprise avant l''entretien ?', 'Oui, toujours', 'Non, le recruteur expliquera tout', 'Connaître l''entreprise montre votre motivation et aide à poser de bonnes questions.');
INSERT INTO ZBNPPC_QUIZZ (ZIDX, ZNB_VIEW, ZDATE_CONTENT, ZQUESTION, ZANSWER_TRUE, ZANSWER_FALSE, ZCOMMENT) VALUES (3, 0, 0, '« Quels sont vos défauts ? » : que répondre ?', 'Un vrai défaut et comment vous le corrigez', 'Je n''ai aucun défaut', 'Le recruteur attend de la sincérité et du recul sur vous-même.');
INSERT INTO ZBNPPC_QUIZZ (ZIDX, ZNB_VIEW, ZDATE_CONTENT, ZQUESTION, ZANSWER_TRUE, ZANSWER_FALSE, ZCOMMENT) VALUES (4, 0, 0, 'Quand parler du salaire ?', 'Quand le recruteur aborde le sujet', 'Dès le début de l''entretien', 'Parler d''abord du salaire donne l''image d''une motivation surtout financière.');
INSERT INTO ZBNPPC_QUIZZ (ZIDX, ZNB_VIEW, ZDATE_CONTENT, ZQUESTION, ZANSWER_TRUE, ZANSWER_FALSE, ZCOMMENT) VALUES (5, 0, 0, 'Que faire de son téléphone pendant l''entretien ?', 'L''éteindre avant d''entrer', 'Le poser sur la table', 'Un téléphone qui sonne ou vibre coupe l''échange.');
INSERT INTO ZBNPPC_QUIZZ (ZIDX, ZNB_VIEW, ZDATE_CONTENT, ZQUESTION, ZANSWER_TRUE, ZANSWER_FALSE, ZCOMMENT) VALUES (6, 0, 0, 'Vous allez être en retard : que faire ?', 'Prévenir le recruteur au plus tôt', 'Arriver sans rien dire', 'Prévenir montre votre respect ; un retard sans excuse laisse une mauvaise impression.');
INSERT INTO ZBNPPC_QUIZZ (ZIDX, ZNB_VIEW, ZDATE_CONTENT, ZQUESTION, ZANSWER_TRUE, ZANSWER_FALSE, ZCOMMENT) VALUES (7, 0, 0, 'Faut-il poser des questions à la fin de l''entretien ?', 'Oui, deux ou trois questions préparées', 'Non, cela dérange le recruteur', 'Vos questions montrent votre intérêt pour le poste.');
INSERT INTO ZBNPPC_QUIZZ (ZIDX, ZNB_VIEW, ZDATE_CONTENT, ZQUESTION, ZANSWER_TRUE, ZANSWER_FALSE, ZCOMMENT) VALUES (8, 0, 0, 'Comment parler de son ancien employeur ?', 'De façon neutre et positive', 'En disant tout ce qui n''allait pas', 'Critiquer un ancien employeur inquiète le recruteur.');

-- Questions d'entraînement.
INSERT INTO ZBNPPC_TRAINNING (ZIDX, ZNB_VIEW, ZDATE_CONTENT, ZQUESTION, ZCOMMENT) VALUES (1, 0, 0, 'Parlez-moi de vous.', 'Deux minutes : votre parcours, vos réussites, ce que vous cherchez. Restez sur le professionnel.');
INSERT INTO ZBNPPC_TRAINNING (ZIDX, ZNB_VIEW, ZDATE_CONTENT, ZQUESTION, ZCOMMENT) VALUES (2, 0, 0, 'Pourquoi voulez-vous travailler chez nous ?', 'Citez ce que vous savez de l''entreprise et le lien avec votre projet.');
INSERT INTO ZBNPPC_TRAINNING (ZIDX, ZNB_VIEW, ZDATE_CONTENT, ZQUESTION, ZCOMMENT) VALUES (3, 0, 0, 'Quelles sont vos qualités ?', 'Trois qualités utiles au poste, chacune avec un exemple concret.');
INSERT INTO ZBNPPC_TRAINNING (ZIDX, ZNB_VIEW, ZDATE_CONTENT, ZQUESTION, ZCOMMENT) VALUES (4, 0, 0, 'Quels sont vos défauts ?', 'Un vrai défaut, sans gravité pour le poste, et ce que vous faites pour progresser.');
INSERT INTO ZBNPPC_TRAINNING (ZIDX, ZNB_VIEW, ZDATE_CONTENT, ZQUESTION, ZCOMMENT) VALUES (5, 0, 0, 'Où vous voyez-vous dans cinq ans ?', 'Une ambition réaliste, en lien avec l''entreprise et le poste.');
INSERT INTO ZBNPPC_TRAINNING (ZIDX, ZNB_VIEW, ZDATE_CONTENT, ZQUESTION, ZCOMMENT) VALUES (6, 0, 0, 'Racontez une situation difficile et comment vous l''avez gérée.', 'Décrivez la situation, ce que vous avez fait et le résultat obtenu.');
